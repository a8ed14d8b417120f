package com.meldavex.rx.xserver.dix.font.fpe.bitmap.scaled;

import com.meldavex.rx.xserver.dix.Font;
import com.meldavex.rx.xserver.dix.font.CharInfo;
import com.meldavex.rx.xserver.dix.font.XCharInfo;
import com.meldavex.rx.xserver.dix.font.xlfd.FontScalable;
import com.meldavex.rx.xserver.dix.font.xlfd.PixelFontMatrix;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.protocol.Order;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/*
   Class: BitmapGlyphScaler

   An implementation of IGlyphScaler that scales bitmap font glyphs,
   anti-aliasing the source glyphs when they are being shrunk.

 */
public class BitmapGlyphScaler implements IGlyphScaler
{
	private static final Logger logger = LogManager.getLogger();

	private int sourcePadBytes = 0;      /* Used to compute bytes per line for bitmap in memory */
	@Nullable
	private byte []mask = null;          /* The current bit ordering (MSB or LSB first) */
	@Nullable
	private Font sourceFont = null;      /* the current source font for all glyphs */
	private List<XCharInfo> scaledMetrics = null;   /* the current list of scaled glyph shells (without bitmaps) */
	private FontScalable vals = null;    /* the current scalable values */
	private double widthMult = 0.0;    /* The final, user requested X multiplier */
	private double heightMult = 0.0;   /* The final, user requested Y multiplier */
	private int pixMult = 0;    /* A 'corrected' pre-multiplied pixel multiplier for anti aliasing */
	private int currDiffRow = 0;     /* Offset of the error diffusion row for the line being processed */
	private int nextDiffRow = 0;     /* Offset of the error diffusion row collecting errors for the following line */
	private byte[] grayScaleWorkspace = null;  /* A temporary buffer for containing the grayscale in memory */
	private int[] diffusionWorkspace = null;   /* A temporary buffer used in the error diffusion step */
	private boolean antiAlias = false;       /* Flag indicating whether or not anti-aliasing will take place */

	@Override
	@NotNull
	public List<CharInfo> scaleGlyphs(Font aSourceFont, List<XCharInfo> aScaledMetricsList, double aWidthMultiplier, double aHeightMultiplier, FontScalable aScalableVals)
			throws Exception
	{
		sourceFont = aSourceFont;
		sourcePadBytes = aSourceFont.getBitmapFormat().getScanlinePad().getPadBytes();
		// Bit masks are indexed by (column & 7) to find a pixel within its byte, so the table has
		// to match the source font's bit order.
		mask = (aSourceFont.getBitmapFormat().getBitOrder() == Order.MSBFirst) ? CharInfo.ink_mask_msb : CharInfo.ink_mask_lsb;
		scaledMetrics = aScaledMetricsList;
		widthMult = aWidthMultiplier;
		heightMult = aHeightMultiplier;
		vals = aScalableVals;

		/* Compute the inverse transform matrix for all of the glyphs in aScaledMetricsList */
		PixelFontMatrix xform = new PixelFontMatrix();
		PixelFontMatrix invXform = new PixelFontMatrix();
		PixelFontMatrix xymult = new PixelFontMatrix();
		ScalingUtil.computeTransformMatrix(vals.getPixelMatrix(), widthMult, heightMult, xform, invXform, xymult);

		/* Build the scaled glyphs, one per scaled metric */
		List<CharInfo> scaledGlyphs = new ArrayList<>(scaledMetrics.size());
		// Source glyph i is paired with scaled metric i, so the source font needs at least as many
		// glyphs as there are metrics.
		for (int i = 0; i < scaledMetrics.size(); i++)
		{
			/* Scale the current glyph in the list */
			CharInfo glyph = scaleBitmap(sourceFont.getGlyphs().get(i), scaledMetrics.get(i), invXform);
			// Glyphs with a zero dimension come back blank, keeping their scaled metrics, so the
			// returned list keeps index alignment with the metrics.
			scaledGlyphs.add(glyph);
		}
		return scaledGlyphs;
	}

	private CharInfo scaleBitmap(CharInfo aSourceGlyph, XCharInfo aScaledMetric, PixelFontMatrix aInvXForm)
	{
		antiAlias = false;
		grayScaleWorkspace = null;
		diffusionWorkspace = null;
		/* Create a new shell for the scaled bitmap glyph */
		CharInfo scaledBitmap = CharInfo.factory(aScaledMetric);

		int width = aSourceGlyph.glyphWidthInPixels();
		int height = aSourceGlyph.glyphHeightInPixels();
		int newWidth = scaledBitmap.glyphWidthInPixels();
		int newHeight = scaledBitmap.glyphHeightInPixels();
		/* Make sure we're not going to scale a bitmap with no dimensions */
		if ((newWidth == 0) || (newHeight == 0) || (width == 0) || (height == 0))
		{
			logger.debug("Can't scale bitmap with a dimension of zero!");
			scaledBitmap.setBits(new byte[scaledBitmap.bytesForGlyph(sourcePadBytes)]);
			return scaledBitmap;
		}
		int bytesPerRow = CharInfo.bytesPerRow(width, sourcePadBytes);
		int newBytesPerRow = CharInfo.bytesPerRow(newWidth, sourcePadBytes);

		/* Account for anti aliasing flags and values */
		int []boxFilter = new int[2];
		// Filtering is considered only when shrinking on at least one axis. An axis being enlarged
		// gets ceil(1/mult) = 1 and so no box on that axis.
		if ((widthMult > 0.0) && (heightMult > 0.0) && ((widthMult < 1.0) || (heightMult < 1.0)))
		{
			double boxWidthMult = Math.ceil(1.0 / widthMult);
			double boxHeightMult = Math.ceil(1.0 / heightMult);
			/* Check to see if we should anti alias within this scale...we use a
				 very different algorithm to scale into the array and reduce back as
				 required */
			boxFilter[0] = Math.max(1, width >> 1);
			boxFilter[1] = Math.max(1, height >> 1);
			if (boxWidthMult < boxFilter[0])
				boxFilter[0] = (int)boxWidthMult;
			if (boxHeightMult < boxFilter[1])
				boxFilter[1] = (int)boxHeightMult;
			if ((boxFilter[0] > 1) || (boxFilter[1] > 1))
			{
				antiAlias = true;
				/* Allocate a double buffer that we'll use to render the results
				 into instead of the output buffer (which is monochrome) */
				grayScaleWorkspace = new byte[((width + 1) * (height + 1))];
				/* Allocate a buffer for containing our errors in one line until the next */
				/* Containing a guard value at the beginning and the end to keep from indexing
				 off the end */
				diffusionWorkspace = new int[(newWidth + 2) << 1];
			}
			else
			{
				antiAlias = false;
			}
		}

		/* Now, do the actual work of copying and/or scaling the bitmap.
		 This scales up as well as down. */

		double[] xFormPoint = new double[2];
		// The inverse image of a unit step along X is the source step per output column. Y is
		// negated because source rows count down while the matrix Y axis points up.
		ScalingUtil.transformPoint(aInvXForm, 1.0, 0.0, xFormPoint);
		// 16.16 fixed point. A step of 0.5 becomes 32768, so the integer part (value >> 16)
		// advances one source pixel every two output columns.
		int deltaX = (int)(xFormPoint[0] * 65536.0);
		int deltaY = (int)(-xFormPoint[1] * 65536.0);
		/* Determine the space required for the new glyph */
		int bytesToAlloc = scaledBitmap.bytesForGlyph(sourcePadBytes);
		/* Allocate the new storage and impose it */
		scaledBitmap.setBits(new byte[bytesToAlloc]);
		if (antiAlias == true)
		{
			// Must run before resampling, since antiAliasSample reads only the filtered grayscale
			// buffer and not the source bits.
			doAntiAliasing(width, height, bytesPerRow, boxFilter, aSourceGlyph.getBits());
		}
		/* Run through the pixels and do the sampling required */
		resampleSourceGlyph(width, height, newWidth, newHeight, bytesPerRow, newBytesPerRow, deltaX, deltaY, aInvXForm, xFormPoint, aSourceGlyph, scaledBitmap);

		return scaledBitmap;
	}

	private void doAntiAliasing(int aSourceWidth, int aSourceHeight, int aBytesPerRow, int[] aBoxFilter, byte[] aSourceBitmap)
	{
		int bitmapOffset;  /* The current offset into the source bitmap, updated by rows */
		int i = 0;  /* The current location in the double buffered array, updated by rows/pixels */
		bitmapOffset = 0;
		/* Process bytes copied into double buffered array */
		for (int row = 0; row < aSourceHeight; row++)
		{
			for (int col = 0; col < aSourceWidth; col++)
			{
				if ((aSourceBitmap[bitmapOffset + (col >> 3)] & mask[col & 7]) != 0)
				{
					grayScaleWorkspace[i] = (byte)0xFF;
				}
				else
				{
					grayScaleWorkspace[i] = 0x00;
				}
				i++;
			}
			bitmapOffset += aBytesPerRow;
			// Skip the spare byte at the end of each grayscale row, which filterColumns uses as
			// its scratch column.
			i++;
		}
		/* Scale the on bit:off bit ratio up for the double buffered array */
		calculatePixMult(aBoxFilter);
		/* Filter across the rows as needed */
		if (aBoxFilter[0] > 1)
		{
			filterRows(aSourceWidth, aSourceHeight, aBoxFilter);
		}
		/* Filter across the columns as needed */
		if (aBoxFilter[1] > 1)
		{
			filterColumns(aSourceWidth, aSourceHeight, aBoxFilter);
		}
		/* Boost the filtered gray values */
		increaseGrayValue(aSourceWidth, aSourceHeight);
	}

	private void resampleSourceGlyph(int aSourceWidth, int aSourceHeight, int aNewWidth, int aNewHeight, int aBytesPerRow, int aNewBytesPerRow, int aDeltaXValue, int aDeltaYValue, PixelFontMatrix aInvXForm, double[] aXFormPoint, CharInfo aSourceGlyph, CharInfo aScaledGlyph)
	{
		// Row 1 starts after its left guard, and nextDiffRow (newWidth + 3) starts after the next
		// row's left guard. The errors are weighted 7, 3, 5, 1, summing to 16, hence the divide by
		// 16 when they are read back.
		currDiffRow = 0x01;
		/* Set up the vectors for the error diffusion sub-algorithm...we use a diffusion matrix with the following numeric weighting values
		 * (X increasing to the right, Y increasing down from the top), divided by 16:
		 *
		 *        x     7     ((x, y) position is marked as x)
		 *  3     5     1
		 *
		 * To do this we need to keep two lines with error offsets added in
		 * by the algorithm...we therefore have two rows in the diffusion buffer.
		 * While processing one output line, we are adding to the current
		 * error values and to the next line's error values.
		 */
		nextDiffRow = aNewWidth + 3;
		for (int row = 0; row < aNewHeight; row++)
		{
			/* Transform the point up to the source coordinates (to allow for matrix transformations) */
			ScalingUtil.transformPoint(aInvXForm, aScaledGlyph.getBitmapMetrics().getLeftSideBearing() + 0.5, aScaledGlyph.getBitmapMetrics().getAscent() - (double)row - 0.5, aXFormPoint);
			aXFormPoint[0] -= aSourceGlyph.getBitmapMetrics().getLeftSideBearing();
			// Turns the baseline-relative Y back into a row index counted from the top of the
			// source bitmap.
			aXFormPoint[1] = aSourceGlyph.getBitmapMetrics().getAscent() - aXFormPoint[1];
			int xValue = (int)(aXFormPoint[0] * 65536.0);
			int yValue = (int)(aXFormPoint[1] * 65536.0);

			if (antiAlias == true)
			{
				antiAliasSample(aSourceWidth, aSourceHeight, aNewWidth, aNewBytesPerRow, xValue, yValue, aDeltaXValue, aDeltaYValue, row, aScaledGlyph);
			}
			else
			{
				pointSample(aSourceWidth, aSourceHeight, aNewWidth, aBytesPerRow, aNewBytesPerRow, xValue, yValue, aDeltaXValue, aDeltaYValue, row, aSourceGlyph, aScaledGlyph);
			}
		}
	}

	private void filterRows(int aSourceWidth, int aSourceHeight, int[] aBoxFilter)
	{
		int sum, size, srcOffset, dstOffset;
		// The box spans leftWidth + 1 + rightWidth = boxFilter[0] pixels. A box of 4 gives right 2
		// and left 1.
		int rightWidth = (aBoxFilter[0] / 2);
		int leftWidth = (aBoxFilter[0] - rightWidth - 1);
		for (int row = 0; row < aSourceHeight; row++)
		{
			sum = 0;
			/* Read from the current row and write into the spare row below the glyph */
			srcOffset = ((aSourceWidth + 1) * row);
			// Writes go to the spare row below the glyph, because filtering in place would
			// overwrite pixels the trailing edge still has to subtract.
			dstOffset = ((aSourceWidth + 1) * aSourceHeight);
			int rightSize;
			/* First, we sum from the right of the box and save the result */
			for (rightSize = 0; rightSize < rightWidth; rightSize++)
			{
				sum += (grayScaleWorkspace[srcOffset + rightSize] & Mask.BYTE_MASK);
			}
			int leftSize;
			/* Then, ramp up the left side of the box while it is narrower than the full width */
			for (leftSize = 0; leftSize < leftWidth; leftSize++)
			{
				sum += (grayScaleWorkspace[srcOffset + rightWidth] & Mask.BYTE_MASK);
				// Near the edges the sum is divided by the pixels actually inside the box, so
				// borders are not darkened.
				grayScaleWorkspace[dstOffset++] = (byte)(sum / (leftSize + rightWidth + 1));
				srcOffset++;
			}
			/* Now that we've got the ramp up to the box width accounted for, fill in the rest and continue on to the right side of the filter */
			for (int col = leftSize; (col + rightSize) < aSourceWidth; col++)
			{
				sum += (grayScaleWorkspace[srcOffset + rightWidth] & Mask.BYTE_MASK);
				grayScaleWorkspace[dstOffset++] = (byte)(sum / aBoxFilter[0]);
				sum -= (grayScaleWorkspace[srcOffset - leftWidth] & Mask.BYTE_MASK);
				srcOffset++;
			}
			/* Finally, account for the decrease on the right side of the box, and sum up the average of the right side */
			for (; rightSize > 0; rightSize--)
			{
				size = leftWidth + rightSize;
				grayScaleWorkspace[dstOffset++] = (byte)(sum / size);
				sum -= (grayScaleWorkspace[srcOffset - leftWidth] & Mask.BYTE_MASK);
				srcOffset++;
			}
			/* Copy the filtered row back into its place */
			System.arraycopy(grayScaleWorkspace, ((aSourceWidth + 1) * aSourceHeight), grayScaleWorkspace, ((aSourceWidth + 1) * row), aSourceWidth);
		}
	}

	private void filterColumns(int aSourceWidth, int aSourceHeight, int[] aBoxFilter)
	{
		int sum, size, srcOffset, dstOffset;

		int bottomHeight = aBoxFilter[1] / 2;
		int topHeight = aBoxFilter[1] - bottomHeight - 1;
		for (int col = 0; col < aSourceWidth; col++)
		{
			/* Per column: first sum the bottom of the box, then ramp up while the
			 * box is shorter than the full height, then run the full box down the
			 * column, and finally ramp down at the bottom edge.  Results are written
			 * into the spare last column of the buffer.
			 */
			sum = 0;
			/* Read from the current column and write into the spare column */
			srcOffset = col;
			// Each row's spare last byte forms a scratch column. It is stepped through with the
			// row stride of width + 1.
			dstOffset = aSourceWidth;
			/* First, we sum from the bottom of the box and save the result */
			int bottomSize;
			for (bottomSize = 0; bottomSize < bottomHeight; bottomSize++)
			{
				sum += (grayScaleWorkspace[srcOffset + (bottomSize * (aSourceWidth + 1))] & Mask.BYTE_MASK);
			}
			int topSize;
			/* Then, ramp up the top side of the box while it is shorter than the full height */
			for (topSize = 0; topSize < topHeight; topSize++)
			{
				sum += (grayScaleWorkspace[srcOffset + (bottomHeight * (aSourceWidth + 1))] & Mask.BYTE_MASK);
				grayScaleWorkspace[dstOffset] = (byte)(sum / (topSize + bottomHeight + 1));
				dstOffset += (aSourceWidth + 1);
				srcOffset += (aSourceWidth + 1);
			}
			/* Now that we've got the ramp up to the box height accounted for, fill in the rest and continue on to the bottom side of the filter */
			for (int row = topSize; (row + bottomSize) < aSourceHeight; row++)
			{
				sum += (grayScaleWorkspace[srcOffset + (bottomHeight * (aSourceWidth + 1))] & Mask.BYTE_MASK);
				grayScaleWorkspace[dstOffset] = (byte)(sum / aBoxFilter[1]);
				dstOffset += (aSourceWidth + 1);
				sum -= (grayScaleWorkspace[srcOffset - (topHeight * (aSourceWidth + 1))] & Mask.BYTE_MASK);
				srcOffset += (aSourceWidth + 1);
			}
			/* Finally, account for the decrease on the bottom side of the box, and sum up the average of the bottom side */
			for (; bottomSize > 0; bottomSize--)
			{
				size = topHeight + bottomSize;
				grayScaleWorkspace[dstOffset] = (byte)(sum / size);
				dstOffset += (aSourceWidth + 1);
				sum -= (grayScaleWorkspace[srcOffset - (topHeight * (aSourceWidth + 1))] & Mask.BYTE_MASK);
				srcOffset += (aSourceWidth + 1);
			}
			/* Last, we copy the filtered spare column back into this column */
			dstOffset = col;
			srcOffset = (aSourceWidth);
			for (int row = 0; row < aSourceHeight; row++)
			{
				grayScaleWorkspace[dstOffset] = grayScaleWorkspace[srcOffset];
				dstOffset += (aSourceWidth + 1);
				srcOffset += (aSourceWidth + 1);
			}
		}
	}

	private void increaseGrayValue(int aSourceWidth, int aSourceHeight)
	{
		int srcOffset;
		int pixValue;

		srcOffset = 0;
		for (int row = 0; row < aSourceHeight; row++)
		{
			for (int col = 0; col < aSourceWidth; col++)
			{
				// Box averaging dims isolated strokes. The product works out to value * area *
				// 0.75, so in a 2x2 box a 1-of-4 pixel value of 64 becomes 192, and anything above
				// is capped at 0xFF.
				pixValue = ((grayScaleWorkspace[srcOffset] & Mask.BYTE_MASK) * pixMult) / 256;
				if (pixValue > 0xFF)
					pixValue = 0xFF;
				grayScaleWorkspace[srcOffset] = (byte)pixValue;
				srcOffset++;
			}
			/* Move past the buffer spot */
			srcOffset++;
		}
	}

	private void antiAliasSample(int aSourceWidth, int aSourceHeight, int aNewWidth, int aNewBytesPerRow, int aXValue, int aYValue, int aDeltaXValue, int aDeltaYValue, int aCurrentRow, CharInfo aScaledGlyph)
	{
		for (int col = 0; col < aNewWidth; col++)
		{
			int x = aXValue >> 16;
			int y = aYValue >> 16;
			int pixValue = 0;
			// Samples outside the source read as blank but still pick up diffused error.
			if ((x >= 0) && (x < aSourceWidth) && (y >= 0) && (y < aSourceHeight))
			{
				/* Rows in the grayscale buffer are one byte wider than the source glyph */
				pixValue = grayScaleWorkspace[x + (y * (aSourceWidth + 1))] & Mask.BYTE_MASK;
			}
			pixValue += (diffusionWorkspace[currDiffRow + col] / 16);
			if (pixValue > 0xFF)
				pixValue = 0xFF;
			else if (pixValue < 0x00)
				pixValue = 0x00;
			int error;
			// Pixels at or above half intensity are set. The residual (negative when set) is
			// carried to the neighbours.
			if (pixValue >= 0x80)
			{
				/* Set the pixel */
				aScaledGlyph.getBits()[(col >> 3) + (aCurrentRow * aNewBytesPerRow)] |= mask[col & 0x07];
				error = pixValue - 0xFF;
			}
			else
			{
				error = pixValue;
			}
			diffusionWorkspace[currDiffRow + (col + 1)] += ((error * 7));
			diffusionWorkspace[nextDiffRow + (col - 1)] += ((error * 3));
			diffusionWorkspace[nextDiffRow + (col)] += ((error * 5));
			// Assigned rather than added, so each next-row slot from 1 on is first cleared of
			// errors left from two lines earlier before later columns add to it.
			diffusionWorkspace[nextDiffRow + (col + 1)] = ((error * 1));
			aXValue += aDeltaXValue;
			aYValue += aDeltaYValue;
		}
		/* We have now processed the line...fold the errors that fell off the edges back in */
		diffusionWorkspace[nextDiffRow] += diffusionWorkspace[nextDiffRow - 1];
		diffusionWorkspace[nextDiffRow + (aNewWidth - 2)] += diffusionWorkspace[currDiffRow + aNewWidth];
		diffusionWorkspace[nextDiffRow + (aNewWidth - 1)] += diffusionWorkspace[nextDiffRow + aNewWidth];
		diffusionWorkspace[nextDiffRow + aNewWidth] = 0;
		int temp = nextDiffRow;
		nextDiffRow = currDiffRow;
		currDiffRow = temp;
		// After the swap, the row that now collects errors still holds old values in its left
		// guard and first slot. These are the only entries the assignment above never clears, so
		// they are zeroed here.
		diffusionWorkspace[nextDiffRow - 1] = 0;
		diffusionWorkspace[nextDiffRow] = 0;
	}

	private void pointSample(int aSourceWidth, int aSourceHeight, int aNewWidth, int aBytesPerRow, int aNewBytesPerRow, int xValue, int yValue, int aDeltaXValue, int aDeltaYValue, int aCurrentRow, CharInfo aSourceGlyph, CharInfo aScaledGlyph)
	{
		for (int col = 0; col < aNewWidth; col++)
		{
			int x = xValue >> 16;
			int y = yValue >> 16;
			if ((x >= 0) && (x < aSourceWidth) && (y >= 0) && (y < aSourceHeight))
			{
				// Nearest-neighbour sampling. Source pixels outside the glyph leave the output
				// pixel clear.
				if ((aSourceGlyph.getBits()[(x >> 3) + (y * aBytesPerRow)] & mask[x & 0x07]) != 0)
				{
					/* Set the pixel */
					aScaledGlyph.getBits()[(col >> 3) + (aCurrentRow * aNewBytesPerRow)] |= mask[col & 0x07];
				}
			}
			xValue += aDeltaXValue;
			yValue += aDeltaYValue;
		}
	}

	private void calculatePixMult(int[] aBoxFilter)
	{
		/* The multiplier scales with the number of pixels in the filter box
		 * (the width of the box multiplied by the height of the box); it is
		 * applied as value * pixMult / 256.
		 */
		pixMult = (aBoxFilter[0] * aBoxFilter[1]) * 192;
	}

}
