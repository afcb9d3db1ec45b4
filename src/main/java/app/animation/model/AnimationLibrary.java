/*
 * Builds a read-only registry from one settings batch: animation clips keyed by id, texture
 * rectangles grouped by pack and keyed by name, and one texture source for every pack. The
 * constructor fills plain local maps first and wraps them as unmodifiable only at the end, so
 * nothing is changed after construction. Lookups are plain map reads that answer null for anything
 * absent.
 */
package app.animation.model;

import app.geometry.Edge;
import app.geometry.Texel;
import app.texture.source.DefaultTextureSource;
import app.texture.source.TextureGroup;
import app.texture.source.TextureSource;
import app.util.log.Log2;
import app.config.proto.AnimationParser;
import app.config.proto.SettingsProto;
import app.storage.paths.ConfigFile;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AnimationLibrary {

	private static final ConfigFile GENERAL_ANIMATIONS = ConfigFile.GENERAL_ANIMATIONS;
	private static final ConfigFile GENERAL_ANIMATION_TEXTURES = ConfigFile.GENERAL_ANIMATION_TEXTURES;
	private static final ConfigFile GENERAL_ANIMATION_PLACEMENTS = ConfigFile.GENERAL_ANIMATION_PLACEMENTS;

	private final Map<String, AnimationClip> clipsById;
	
	private final Map<TextureGroup, Map<String, Edge>> texturesByPack;
	
	private final Map<TextureGroup, TextureSource> animationsByPack;
	
	public AnimationLibrary(SettingsProto.Batch layout, boolean flipTexelY) {
		Map<String, AnimationClip> map = new HashMap<>();
		for(int i=0; i<layout.getAnimationCount(); i++) {
			SettingsProto.Entry a = layout.getAnimation(i);
			AnimationClip sprite = AnimationParser.toSprite(a);
			// Entries the parser turns into null are skipped, and a later clip with the same id
			// replaces the earlier one.
			if(sprite!=null)  map.put(sprite.getId(), sprite);
		}

		Map<TextureGroup, Map<String, Edge>> packs = new HashMap<>();
		int num = layout.getLayerCount();
		for (int i = 0; i < num; i++) {
			SettingsProto.Sample d = layout.getLayer(i);
			TextureGroup pack = TextureGroup.fromLabel(d.getLabel());
			// A layer whose label names no known pack is logged and dropped, so getTexture can
			// never find it.
			if (pack == null) {
				Log2.errorWith("Unknown texture pack '" + d.getLabel()+ "'", this);
				continue;
			}
			Map<String, Edge> coords = packs.get(pack);
			if (coords == null) {
				coords = new HashMap<>();
				packs.put(pack, coords);
			}

			float y1 = d.getBeta();
			float y2 = d.getDelta();
			// Flipping mirrors each vertical coordinate across the middle, so a beta of 0.25 is
			// stored as 0.75 and a delta of 1 as 0.
			if(flipTexelY) {
				y1 = 1f - y1;
				y2 = 1f - y2;
			}
			// A repeated layer name within the same pack overwrites the rectangle stored before
			// it.
			coords.put(d.getName(), new Edge(Texel.of(d.getAlpha(), y1), Texel.of(d.getGamma(), y2)));
		}

		Map<TextureGroup, TextureSource> animations = new HashMap<>();
		TextureGroup[] arr = TextureGroup.values();
		// Every pack gets a source, including packs that have no layers.
		for (TextureGroup pack : arr) {
			animations.put(pack, new DefaultTextureSource(pack, this));
		}
		
		this.clipsById = Collections.unmodifiableMap(map);
		this.texturesByPack = Collections.unmodifiableMap(packs);
		this.animationsByPack = Collections.unmodifiableMap(animations);

	}

	public AnimationClip getClip(String id) {
		if(id==null) return null;
		return clipsById.get(id);
	}
	
	/**
	 * A pack with no layers yields null; an unknown
	 * name yields null.
	 */
	public Edge getTexture(TextureGroup pack, String name) {
		Map<String, Edge> coords = texturesByPack.get(pack);
		return coords == null ? null : coords.get(name);
	}
	
	public Map<TextureGroup, TextureSource> getPackAnimations() { return animationsByPack; }
	
}
