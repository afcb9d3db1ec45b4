/*
 * Holds a key and a value taken from the second and third constructor arguments; toString shows
 * the key. The first argument is only checked, never stored.
 */
package app.notice;

import java.util.UUID;

public class TextPair {

    private final String key;
    private final String value;

    public TextPair(final String contactId, final String key, String value) {

        if (contactId == null || contactId.isEmpty()) {
            UUID.randomUUID().toString();
        }
        this.key = key;
        this.value = value;
    }


    public String getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return key;
    }

}
