/*
 * Names the two groups a character name is built from, each with a label matched against
 * configuration group names.
 */
package app.naming;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public enum NameGroup
{
    FIRST_NAME("First Name"),
    LAST_NAME("Last Name"),
    ;
    
    private static final List<NameGroup> VALUES;
    
    static
    {
        final List<NameGroup> temp = new ArrayList<>();
        temp.add(FIRST_NAME);
        temp.add(LAST_NAME);
        VALUES = Collections.unmodifiableList(temp);
    }
    private final String label;
    
    NameGroup(final String label)
    {
        this.label = label;
    }
    
    /**
     * Matches ignoring case, so "first name" gives FIRST_NAME; a null or unknown label returns
     * null.
     */
    public static NameGroup fromLabel(final String label)
    {
        for(NameGroup inst : values())
        {
            if(inst.getLabel().equalsIgnoreCase(label))
            {
                return inst;
            }
        }
        return null;
    }
    
    public String getLabel()
    {
        return label;
    }
}
