package com.telbevik;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * A 3D flip animation that rotates a view around the X or Y axis.
 */
class FlipAnimation extends Animation {
	/**
	 * Shape of each frame: degrees runs linearly from start to end. The Z offset runs between 0
	 * and depth, rising when zoomIn is set and falling otherwise.
	 */
	private final float startDegrees;
	private final float endDegrees;
	private final float centerX;
	private final float centerY;
	private final float depth;
	private final boolean axisX;
	private final boolean zoomIn;
	private Camera camera;

	/**
	 * Creates a 3D flip animation.
	 * 
	 * @param startDegrees
	 *            Start animation at this many degrees.
	 * @param endDegrees
	 *            End animation at this many degrees.
	 * @param centerX
	 *            The X center of the animation.
	 * @param centerY
	 *            The Y center of the animation.
	 * @param depth
	 *            The strength of the 3D effect.
	 * @param axisX
	 *            The axis to flip along, true for X, false for Y.
	 * @param zoomIn
	 *            If true, the depth offset grows over the animation; if
	 *            false, it shrinks.
	 */
	public FlipAnimation(float startDegrees, float endDegrees, float centerX,
			float centerY, float depth, boolean axisX, boolean zoomIn) {
		this.startDegrees = startDegrees;
		this.endDegrees = endDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
		this.depth = depth;
		this.axisX = axisX;
		this.zoomIn = zoomIn;
	}

	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// The camera is created here, so applyTransformation needs initialize to have run first.
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Example: start 0, end 90, interpolatedTime 0.5 gives 45 degrees.
		float degrees = startDegrees
				+ ((endDegrees - startDegrees) * interpolatedTime);

		final Matrix matrix = t.getMatrix();

		// save/restore stops translations and rotations from piling up across frames.
		camera.save();

		if (zoomIn) {
			// Example: depth 300 at time 0.5 gives Z 150. The other branch also gives 150 at 0.5.
			camera.translate(0, 0, depth * interpolatedTime);
		} else {
			camera.translate(0, 0, depth * (1.0f - interpolatedTime));
		}

		if (axisX) {
			camera.rotateX(degrees);
		} else {
			camera.rotateY(degrees);
		}

		camera.getMatrix(matrix);
		camera.restore();

		// Moving the pivot to (centerX, centerY) and back makes the flip turn about that point
		// rather than the view's top-left corner.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
