/*
 * Rotation of XY transforms for image frames. A null or empty transform list is replaced by one
 * shared, unmodifiable identity frame, so the base rotation always receives at least one frame,
 * whatever durations are passed alongside it.
 */
package app.animation.model;

import app.geometry.XyTransform;
import app.rotation.WeightedRotation;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ImageFrames extends WeightedRotation<XyTransform> {

	private static final List<XyTransform> DEFAULT_FRAMES = 
			Collections.unmodifiableList(Arrays.asList(new XyTransform[] {
					XyTransform.identity()}));
	
	public ImageFrames(
			List<XyTransform> names,
			List<Long> durations,
			boolean looping) {
		super(withDefault(names), durations, looping);
	}

	private static List<XyTransform> withDefault(List<XyTransform> names) {
		if(names==null || names.isEmpty()) return DEFAULT_FRAMES;
		return names;
	}
	
}
