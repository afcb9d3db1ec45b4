/*
 * Holds one animation's clips keyed by body part, and records once, at construction, whether the
 * OTHER part has any named frames.
 */
package app.creature;

import app.animation.model.AnimationClip;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the sprites per body part of an animation.
 *
 */
public class AnimationSet {
    private final Map<BodyPart, AnimationClip> partSprites;
    private final boolean otherPart;

    public AnimationSet(final AnimationKey key, final Map<BodyPart, AnimationClip> spr) {
        // Copied before wrapping, so later edits to the caller's map are not seen.
        partSprites = Collections.unmodifiableMap(new HashMap<>(spr));

        final AnimationClip otherList = spr.get(BodyPart.OTHER);
        // False both when OTHER is absent and when its frame list is empty.
        final boolean otherParts = otherList != null && otherList.getNameFrames().getSize() > 0;
        this.otherPart = otherParts;
    }

    public AnimationClip getPart(final BodyPart type) {
        return partSprites.get(type);
    }

    public boolean hasOtherPart() {
        return otherPart;
    }


}
