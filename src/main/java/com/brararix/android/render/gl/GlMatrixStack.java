/*
 * Wraps one 4×4 float matrix in the column-major layout used by android.opengl.Matrix and changes
 * it in place, so each transform composes onto what earlier calls left. Angles arrive in radians
 * and are converted to degrees before they reach the Android routines. Multiplication and
 * inversion write into a scratch array and then copy back, because the result may not share
 * storage with an operand.
 */
package com.brararix.android.render.gl;

import android.opengl.Matrix;

import app.util.math.CoordinateUtil;
import app.render.gl.MatrixOps;

import javax.microedition.khronos.opengles.GL10;

public class GlMatrixStack implements MatrixOps<GL10> {
    /**
     * Starts as all zeros, not identity; reset() is what makes it the identity matrix.
     */
    private final float[] matrix = new float[16];
    private final float[] scratch = new float[16];

    @Override public void multiply(float[] vector, float[] result) {
        // Computes result = matrix × vector. Both vectors need 4 components.
        Matrix.multiplyMV(result, 0, matrix, 0, vector, 0);
    }

    @Override public void setPerspective(float fovYRadians, float aspectRatio, float nearPlaneDist, float farPlaneDist) {
        Matrix.perspectiveM(matrix, 0, CoordinateUtil.toDegrees(fovYRadians), aspectRatio, nearPlaneDist, farPlaneDist);
    }

    /**
     * Returns the live array, so writes into it change this matrix directly.
     */
    @Override public float[] getMatrix() { return this.matrix; }
    @Override public void translate(float x, float y, float z) {
        Matrix.translateM(matrix, 0, x, y, z);
    }

    @Override public void rotate(float angle, float x, float y, float z) {
        Matrix.rotateM(matrix, 0, CoordinateUtil.toDegrees(angle), x, y, z);
    }

    @Override public void scale(float x, float y, float z) {
        Matrix.scaleM(matrix, 0, x, y, z);
    }

    /**
     * Post-multiplies, giving matrix = matrix × other, so the other transform is applied to
     * vectors first.
     */
    @Override public void multiplyBy(MatrixOps<?> matrixOps) {
        Matrix.multiplyMM(scratch, 0, matrix, 0, matrixOps.getMatrix(), 0);
        System.arraycopy(scratch, 0, matrix, 0, 16);
    }

    @Override public void reset() {
        Matrix.setIdentityM(matrix, 0);
    }

    @Override public void invert() {
        Matrix.invertM(scratch, 0, matrix, 0);
        System.arraycopy(scratch, 0, matrix, 0, 16);
    }
}
