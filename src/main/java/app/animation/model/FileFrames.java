/*
 * Rotation over files that is only ever built empty, with no frames, no durations and no looping.
 */
package app.animation.model;

import app.rotation.WeightedRotation;

import java.io.File;

public class FileFrames extends WeightedRotation<File> {

	protected FileFrames() {
		super(null, null, false);
	}

	
}
