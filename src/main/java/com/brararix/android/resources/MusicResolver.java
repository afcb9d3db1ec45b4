/*
 * Looks up nullable resource ids for music items and map-type defaults.
 */
package com.brararix.android.resources;

import app.content.Descriptor;
import app.content.ItemInfo;

public interface MusicResolver {
    Integer getMusicResourceId(ItemInfo musicName);
    Integer getDefaultMusicId(Descriptor mapType);
}
