/*
 * Rotation of frame names with their durations and looping flag, passed unchanged to the base
 * rotation.
 */
package app.animation.model;

import app.rotation.WeightedRotation;

import java.util.List;

public class NameFrames extends WeightedRotation<String> {

	public NameFrames(
			List<String> names,
			List<Long> durations,
			boolean looping) {
		super(names, durations, looping);
	}
	
}
