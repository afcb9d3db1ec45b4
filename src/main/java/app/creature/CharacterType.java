/*
 * Lists the character kinds, each with a key and a value; the single constant PLAYER uses "player"
 * for both.
 */
package app.creature;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum CharacterType
{
    PLAYER("player", "player"),
    ;
    private static final List<CharacterType> VALUES = Collections.unmodifiableList(Arrays.asList(CharacterType.values()));
    private static final int SIZE = VALUES.size();
    
    private final String value;
    private final String key;
    
    /**
     * Takes key first and value second, the reverse of the field order.
     */
    CharacterType(final String key, final String value)
    {
        this.key = key;
        this.value = value;
    }
    
    public String getValue()
    {
        return value;
    }
    
    public String getKey()
    {
        return key;
    }
}
