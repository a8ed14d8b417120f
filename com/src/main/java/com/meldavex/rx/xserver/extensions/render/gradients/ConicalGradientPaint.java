/*
 * A paint whose colour at each pixel depends on the pixel's angle around a center point. The stop
 * fractions, colours, cycle method and gradient transform go to the MultipleGradientPaint base.
 * createContext joins the caller's transform with the gradient transform and passes that, the
 * center, the angle and the noCycleMeansNone flag to ConicalGradientPaintContext, which computes
 * every pixel.
 */
package com.meldavex.rx.xserver.extensions.render.gradients;

import com.meldavex.java.awt.MultipleGradientPaint;

import java.awt.Color;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;

public class ConicalGradientPaint extends MultipleGradientPaint{
	private final Point2D center;
	private final float angle;
	/**
	 * Handed to the context, which honours it only when the cycle method is NO_CYCLE.
	 */
	private final boolean noCycleMeansNone;


	public ConicalGradientPaint(	Point2D center,
		       						float angle,
				                    float[] fractions,
				                    Color[] colors,
				                    CycleMethod cycleMethod,
									boolean noCycleMeansNone,
				                    AffineTransform gradientTransform){
		super(fractions, colors, cycleMethod, ColorSpaceType.SRGB, gradientTransform);
		this.center = center;
		this.angle = angle;
		this.noCycleMeansNone = noCycleMeansNone;
	}


	@Override
	public PaintContext createContext(ColorModel cm,
	                                  Rectangle deviceBounds,
	                                  Rectangle2D userBounds,
	                                  AffineTransform originalTransform,
	                                  RenderingHints hints){
		// Copies the caller's transform before concatenate, because concatenate changes the object
		// it is called on.
		AffineTransform transform = new AffineTransform(originalTransform);
		// Concatenating on the right makes gradientTransform act on coordinates before the
		// caller's transform does.
		transform.concatenate(gradientTransform);
		
		return new ConicalGradientPaintContext(this, cm, deviceBounds, userBounds,
	                                          transform, hints, center, angle,
	                                          fractions, colors, cycleMethod, noCycleMeansNone, colorSpace);
	}
}
