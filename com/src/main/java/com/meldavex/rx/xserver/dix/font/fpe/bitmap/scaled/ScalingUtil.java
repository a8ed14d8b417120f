package com.meldavex.rx.xserver.dix.font.fpe.bitmap.scaled;

import com.meldavex.rx.xserver.dix.font.xlfd.PixelFontMatrix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**Utility methods used by bitmap font scaling methods
 *
 */
public class ScalingUtil
{
	private ScalingUtil()
	{
		// Private constructor - all methods should be static
	}

	/**
	 * Indices into the four element extent used by checkExtent: [0] and [1] hold the minimum and
	 * maximum x, [2] the negated minimum y and [3] the maximum y.
	 */
	static final int LSB = 0;
	static final int RSB = 1;
	static final int DESC = 2;
	static final int ASC = 3;

	/**Rounds a double value to the nearest int, rounding halves away from zero.
	 * Based on the IMAGE_ROUND macro in bdfscale.c
	 * @param aDoubleVal    Double value to convert to an integer.
	 * @return  Rounded value as an integer.
	 */
	static int roundValue(double aDoubleVal)
	{
		// Halves go away from zero: 2.5 gives 3 and -2.5 gives -3, where Math.round would give -2.
		// Values past the int range clamp to its limits.
		return (int)(aDoubleVal >= 0 ? (aDoubleVal + .5) : (aDoubleVal - .5));
	}

	/**Computes a transform matrix for the given source pixel matrix array.
	 * This method should be called before calling transformPoint().
	 * Based on bdfComputeTransformMatrix() in bdfscale.c in the Xserver code
	 * @param pixelMatrix   Pixel matrix for the source font
	 * @param dx	Horizontal scale factor
	 * @param dy	Vertical scale factor
	 * @param xform	Output transform matrix
	 * @param invXform  Output inverse transform matrix
	 * @param xymult	Output multiplier for skewing (always bypasses transform and inverse matrices)
	 * @throws Exception    If component of source pixel matrix is too small
	 */
	static void computeTransformMatrix(@NotNull PixelFontMatrix pixelMatrix,
	                                   double dx, double dy,
	                                   PixelFontMatrix xform,
	                                   @Nullable PixelFontMatrix invXform,
	                                   PixelFontMatrix xymult) throws Exception
	{
		double pixel = pixelMatrix.getMatrixVerticalComponent();
		double pixelset = pixelMatrix.getMatrixHorizontalComponent();

		// Can't compute transform matrix if source pixel matrix has component near zero
		if (pixel < 1e-20 || pixelset < 1e-20)
		{
			throw new Exception("Can't compute transform matrix -" +
			                    (pixel < 1e-20 ? " vertical " : " horizontal ") + "component is too small");
		}

		// Example: dx 2 and a horizontal component of 13 give 0.1538 before the multiply.
		xform.getVals()[0] = dx / pixelset;
		xform.getVals()[1] = 0.0;
		xform.getVals()[2] = 0.0;
		xform.getVals()[3] = dy / pixel;
		xform.multiply(pixelMatrix);

		// xymult keeps only the diagonal scaling of the combined matrix and drops any skew terms.
		xymult.getVals()[0] = xform.getVals()[0];
		xymult.getVals()[1] = 0.0;
		xymult.getVals()[2] = 0.0;
		xymult.getVals()[3] = xform.getVals()[3];

		if (invXform != null)
		{
			// The vals hold a 2x2 matrix; the inverse swaps the diagonal and negates the
			// off-diagonal terms, each divided by the determinant.
			double det = xform.getVals()[0] * xform.getVals()[3] -
			             xform.getVals()[1] * xform.getVals()[2];
			if (Math.abs(det) < 1e-20)
			{
				throw new Exception("Can't compute transform matrix - determinant too small: " + Math.abs(det));
			}
			invXform.getVals()[0] = xform.getVals()[3] / det;
			invXform.getVals()[1] = -xform.getVals()[1] / det;
			invXform.getVals()[2] = -xform.getVals()[2] / det;
			invXform.getVals()[3] = xform.getVals()[0] / det;
		}
	}

	/**Transforms one point and stores the result in aTransformedPoint.
	 * This method should only be called after calling computeTransformMatrix() for the transform matrix parameter.
	 * The output point's X value will be aTransformedPoint[0], and the Y value will be aTransformedPoint[1].
	 * Based on bdfTransformPoint() in bdfscale.c in the Xserver code
	 * @param aXForm Transform matrix
	 * @param aXVal	Initial X value before transformation
	 * @param aYVal Initial Y value before transformation
	 * @param aTransformedPoint Array in which the transformed point is stored.
	 */
	static void transformPoint(PixelFontMatrix aXForm, double aXVal, double aYVal, double[] aTransformedPoint)
	{
		// x' = v0*x + v2*y and y' = v1*x + v3*y, so vals[2] carries the y contribution to x.
		aTransformedPoint[0] = aXForm.getVals()[0] * aXVal + aXForm.getVals()[2] * aYVal;
		aTransformedPoint[1] = aXForm.getVals()[1] * aXVal + aXForm.getVals()[3] * aYVal;
	}

	/**This method expands the given extent if necessary to include the given point.
	 * Based on bdfCheckExtent() in bdfscale.c in the Xserver code
	 * @param aExtent   The extent to (possibly) expand - assumed to be a 4 element array.
	 * @param aTransformedPoint Point that has been transformed
	 */
	static void checkExtent(double[] aExtent, double[] aTransformedPoint)
	{
		if (aExtent[0] > aTransformedPoint[0])
			aExtent[0] = aTransformedPoint[0];
		if (aExtent[1] < aTransformedPoint[0])
			aExtent[1] = aTransformedPoint[0];
		// aExtent[2] holds the descent as a positive number: a point at y = -3 raises it to 3.
		if (-aExtent[2] > aTransformedPoint[1])
			aExtent[2] = -aTransformedPoint[1];
		if (aExtent[3] < aTransformedPoint[1])
			aExtent[3] = aTransformedPoint[1];
	}
}
