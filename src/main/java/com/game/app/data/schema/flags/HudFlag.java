/*
 * Lists the keys of the flags that hide the HUD and hide the highlight, each returned by getKey.
 */
package com.game.app.data.schema.flags;

/**
 * Keys for in game flags
 */
public enum HudFlag {
    IS_HIDE_HUD("is_hide_hud"),
    IS_HIDE_HIGHLIGHT("is_hide_highlight"),
    ;

    private final String key;
    HudFlag(String key){
        this.key = key;
    }

    public String getKey(){
        return key;
    }
}
