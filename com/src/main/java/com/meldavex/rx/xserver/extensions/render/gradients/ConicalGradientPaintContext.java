/*
 * Fills raster pixels for a conical gradient. Each pixel's angle around the center becomes a
 * fraction from 0 to 1, shifted by the start angle, and the base class turns that fraction into a
 * colour. When the cycle method is NO_CYCLE and noCycleMeansNone is set, pixels whose fraction
 * falls outside 0 to 1 get the value 0 instead.
 */
package com.meldavex.rx.xserver.extensions.render.gradients;

import com.meldavex.java.awt.MultipleGradientPaint;
import com.meldavex.java.awt.MultipleGradientPaintContext;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;

public class ConicalGradientPaintContext extends MultipleGradientPaintContext{

	private final Point2D center;
	/**
	 * Holds the start angle as a fraction of a full turn. It is subtracted from every pixel's
	 * angle fraction.
	 */
	private final double normalizedAngle;
	private final boolean noCycleMeansNone;

	protected ConicalGradientPaintContext(MultipleGradientPaint mgp,
	                                       ColorModel cm,
	                                       Rectangle deviceBounds,
	                                       Rectangle2D userBounds,
	                                       AffineTransform t,
	                                       RenderingHints hints,
	                                       Point2D center,
	                                       float angle,
	                                       float[] fractions,
	                                       Color[] colors,
	                                       MultipleGradientPaint.CycleMethod cycleMethod,
	                                       boolean noCycleMeansNone,
	                                       MultipleGradientPaint.ColorSpaceType colorSpace){
		super(mgp, cm, deviceBounds, userBounds, t, hints, fractions, colors, cycleMethod, colorSpace);
		this.center = center;
		this.normalizedAngle = getNormalizedAngle(angle);
		// The flag is kept only with NO_CYCLE. With any other cycle method, out-of-range fractions
		// go to the base lookup as they are.
		this.noCycleMeansNone = (cycleMethod == MultipleGradientPaint.CycleMethod.NO_CYCLE) && noCycleMeansNone;
	}

	protected static double getNormalizedAngle(float ccwDegrees) {
		// For 0 degrees this gives (180 - 0) / 360 = 0.5, and for 90 degrees it gives 0.25.
		return (180.0 - ccwDegrees) / 360.0;
	}

	protected void fillRaster(int[] pixels, int off, int adjust, int x, int y, int w, int h){
		// One full turn in radians, used to turn an angle into a fraction of a turn.
		double inc = Math.PI * 2;
		// loop through each pixel of the raster
		for (int j = y, off2 = off; j < y + h; j++, off2+=adjust) {
			for (int i = x; i < x + w; i++, off2++) {
				// atan2 returns a value from -PI to PI, so adding PI puts theta in 0 to 2PI. A
				// pixel straight right of the center gives atan2 = 0, so theta = PI.
				double theta = Math.atan2(j - center.getY(), i - center.getX()) + Math.PI;
				// With angle 0, that pixel gets PI / 2PI - 0.5 = 0, which is where the gradient
				// starts. Over the whole circle, fractions span -0.5 to 0.5.
				double tFraction = (theta / inc) - normalizedAngle;

				// With angle 0, this range check sets half the circle, where the fraction is below
				// 0, to the value 0.
				if (noCycleMeansNone  && (tFraction < 0f || tFraction > 1f)) {
					pixels[off2] = 0;
					continue;
				}

				pixels[off2] = indexIntoGradientsArrays((float) tFraction);
			}
		}
	}
}
