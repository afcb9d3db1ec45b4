/*
 * Camera matrix helpers for the render API: one composes projection, view and model into a target
 * matrix, the other fills an acquired matrix with a look-at transform.
 */
package app.util.math;

import app.geometry.Vector3F;
import app.render.gl.MatrixOps;
import app.render.gl.RenderApi;

public class MatrixUtil {

	/**
	 * Steps run as reset, then projection, view and model in that order. Reordering the
	 * multiplyBy calls changes what ends up in matrix.
	 */
	public static <U> void applyMatrices(
		RenderApi<U> api,
		MatrixOps<?> matrix,
		MatrixOps<?> model,
		MatrixOps<?> view,
		MatrixOps<?> projection)
	{
		matrix.reset();
		matrix.multiplyBy(projection);
		matrix.multiplyBy(view);
		matrix.multiplyBy(model);
	}

	// Standard Lookat Logic
	@SuppressWarnings("unchecked")
	public static <U> MatrixOps<U> createLookAtMatrix(
		RenderApi<U> api,
		Vector3F eye,
		Vector3F center,
		Vector3F up)
	{
		// z points from center back to eye; x and y complete an orthonormal basis with the up
		// vector.
		Vector3F subtract = eye.subtract(center);
		Vector3F z = subtract.normalize();
		Vector3F cross = up.cross(z);
		Vector3F x = cross.normalize();
		Vector3F y = z.cross(x);

		MatrixOps<U> mat = api.acquireMatrixOps();
		float[] data = mat.getMatrix();
		// Basis vectors fill the rotation part, and elements 12 to 14 hold the negated eye
		// projections so the eye maps to the origin.
		data[0] = x.getX(); data[1] = y.getX(); data[2] = z.getX(); data[3] = 0.0F;
		data[4] = x.getY(); data[5] = y.getY(); data[6] = z.getY(); data[7] = 0.0F;
		data[8] = x.getZ(); data[9] = y.getZ(); data[10] = z.getZ(); data[11] = 0.0F;
		data[12] = -x.dot(eye); data[13] = -y.dot(eye); data[14] = -z.dot(eye); data[15] = 1.0F;

		// Temporaries are recycled; the returned matrix belongs to the caller.
		subtract.recycle();
		cross.recycle();
		x.recycle();
		y.recycle();
		z.recycle();
		return mat;
	}

}
