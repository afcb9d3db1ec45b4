/*
 * Lists the screen areas that can have their own font, each tied to the string key used in
 * configuration. fromKey maps a key back to its region by a linear scan of a cached list.
 */
package app.text.font;

import b.b.a.t.config.ConfigKey;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum TextRegion implements ConfigKey {
    CREDITS("credits"),
    FLOATING_TEXT("floating_text"),
    MENU("menu"),
    LOG("log"),
    HUD("hud"),
    RESOURCE_BARS("resource_bars"),
    STATS("stats"),
    HEADING("heading"),
    BODY("body"),
    BUTTONS("buttons"),
    FOOTER("footer"),
    EVERY_WHERE_ELSE("every_where_else");

    private static final List<TextRegion> VALUES;

    static {
        VALUES = Collections.unmodifiableList(Arrays.asList(TextRegion.values()));
    }

    private final String key;

    TextRegion(String value) {
        key = value;
    }

    public static TextRegion fromKey(String key) {
        for(int i = 0; i < VALUES.size(); i++) {
            if(VALUES.get(i).getKey().equals(key)) {
                return VALUES.get(i);
            }
        }

        // Unknown keys, including null, resolve to EVERY_WHERE_ELSE, which FontRegistry also uses
        // as its fallback region.
        return EVERY_WHERE_ELSE;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getDefault() {
        return "";
    }
}
