package com.meldavex.rx.xserver.dix.font.fpe.bitmap.scaled;

import com.meldavex.rx.xserver.ddx.mi.arc.MiComputeArcs;
import com.meldavex.rx.xserver.dix.Font;
import com.meldavex.rx.xserver.dix.font.CharInfo;
import com.meldavex.rx.xserver.dix.font.FontInfo;
import com.meldavex.rx.xserver.dix.font.FontInfoBuilder;
import com.meldavex.rx.xserver.dix.font.XCharInfo;
import com.meldavex.rx.xserver.dix.font.fs.FSRange;
import com.meldavex.rx.xserver.dix.font.fs.FSRangeList;
import com.meldavex.rx.xserver.dix.font.xlfd.FontScalable;
import com.meldavex.rx.xserver.dix.font.xlfd.PixelFontMatrix;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/*
 * Metrics scaling
 */
public class BitmapMetricsScaler implements IMetricsScaler {

    /**
     * Each call keeps its inputs and results in the fields below, so one instance serves one call
     * at a time.
     */
    private static final Logger logger = LogManager.getLogger();

    @Nullable
    private Font sourceFont = null;

    @Nullable
    private FontInfoBuilder scaledInfoBuilder = null;

    private FontInfo originalFontInfo = null;   // Info block of the source font

    private FontScalable vals = null;           // Contains the desired pixel size and available font name info

    private double xScaleFactor = 0f;
    private double yScaleFactor = 0f;
    private double xScaleDirection = 0f;

    private int firstCol = 0;
    private int lastCol = 0;
    private int firstRow = 0;
    private int lastRow = 0;
    private int numChars = 0;

    private int totalWidth = 0;

    /**
     * Order matters here. determineRanges sets the column and row bounds and numChars, which
     * computeNewMetrics uses. computeMinMaxBounds runs last because it reads totalWidth, which
     * transformExtents fills. The call also writes the width into aFontScalableVals.
     */
    @Override
    public ScaledMetricsResult computeScaledMetrics(Font aSourceFont, FontScalable aFontScalableVals, double aXScaleFactor, double aYScaleFactor, double aXScaleDirection) throws Exception {

        sourceFont = aSourceFont;
        originalFontInfo = sourceFont.getFontInfo();    // Convenience reference

        // Create a builder from the original font info, then adjust the new metrics
        // for the scaled size....
        //
        scaledInfoBuilder = new FontInfoBuilder(originalFontInfo);

        // Store input values
        //
        vals = aFontScalableVals;
        xScaleFactor = aXScaleFactor;
        yScaleFactor = aYScaleFactor;
        xScaleDirection = aXScaleDirection;

        PixelFontMatrix xform = new PixelFontMatrix();
        PixelFontMatrix invXform = new PixelFontMatrix();
        PixelFontMatrix xymult = new PixelFontMatrix();

        // Determine the character range, then build the transformation matrix
        // from the horizontal and vertical scale values. Instead of transforming
        // the source glyphs directly, new metrics are computed per the
        // transformation.
        //
        determineRanges();

        // determineRanges has already run, so the allExist value set next keeps the false it
        // sets for subsets. Below, element 0 of xymult is used as the horizontal factor and
        // element 3 as the vertical one.
        ScalingUtil.computeTransformMatrix(vals.getPixelMatrix(), xScaleFactor, yScaleFactor, xform, invXform, xymult);

        // The "all exist" flag depends on whether the x and y scale factors differ.
        //
        scaledInfoBuilder.setAllExist(vals.getRanges() == null && ! MiComputeArcs.dbEquals(xScaleFactor, yScaleFactor));

        // Scale the font ascent and descent by the vertical factor.
        //
        scaledInfoBuilder.setFontAscent((short)(originalFontInfo.getFontAscent() * xymult.getVals()[3]));
        // The short cast truncates toward zero, so 10 * 1.55 = 15.5 becomes 15.
        scaledInfoBuilder.setFontDescent((short)(originalFontInfo.getFontDescent() * xymult.getVals()[3]));
        scaledInfoBuilder.setCachable(true);

        List<XCharInfo> scaledMetrics = computeNewMetrics(xform, xymult);
        long sWidth = computeMinMaxBounds(scaledMetrics);
        ScaledMetricsResult result = new ScaledMetricsResult(scaledMetrics, scaledInfoBuilder, xymult.getVals()[0], xymult.getVals()[3], sWidth);
        return result;
    }

    /**
     * Uses the union of the client ranges, clipped to the source font's range, or the source range
     * when no subset is given. numChars is the size of that grid.
     */
    private void determineRanges() throws Exception
    {
        if (vals.getRanges() != null) {
            // Note that this font is a subset of available characters, so the "allExist" flag is false
            //
            scaledInfoBuilder.setAllExist(false);
            // The bounds start inverted so the first range sets each one. 255 is the largest byte
            // value.
            firstCol = 255;
            lastCol = 0;
            firstRow = 255;
            lastRow = 0;

            for (FSRange range : vals.getRanges().getList()) {
                // A range spanning several rows covers every column of the rows between its ends,
                // so the column span is widened to the source font's full columns before this
                // range's own low bytes are merged in.
                if (range.minCharHigh != range.maxCharHigh) {
                    firstCol = originalFontInfo.getFirstCol();
                    lastCol = originalFontInfo.getLastCol();
                }

                if (firstCol > (range.minCharLow & 0xff)) {
                    firstCol = range.minCharLow & 0xff;
                }

                if (lastCol < (range.maxCharLow & 0xff)) {
                    lastCol = range.maxCharLow & 0xff;
                }

                if (firstRow > (range.minCharHigh & 0xff)) {
                    firstRow = range.minCharHigh & 0xff;
                }

                if (lastRow < (range.maxCharHigh & 0xff)) {
                    lastRow = range.maxCharHigh & 0xff;
                }
            }
            // An empty range list leaves firstCol at 255 and lastCol at 0, so it fails here too.
            if (firstCol > lastCol || firstRow > lastRow) {
                throw new Exception("Invalid character set subsetting range!");
            }
            // Make sure that we don't exceed the originally opened range
            //
            if (firstCol < originalFontInfo.getFirstCol()) {
                firstCol = originalFontInfo.getFirstCol();
            }

            if (lastCol > originalFontInfo.getLastCol()) {
                lastCol = originalFontInfo.getLastCol();
            }

            if (firstRow < originalFontInfo.getFirstRow()) {
                firstRow = originalFontInfo.getFirstRow();
            }

            if (lastRow > originalFontInfo.getLastRow()) {
                lastRow = originalFontInfo.getLastRow();
            }

            if (firstCol > lastCol || firstRow > lastRow) {
                throw new Exception("Invalid character set subsetting range!");
            }
        } else {
            // Just use the originally opened range
            //
            firstCol = originalFontInfo.getFirstCol();
            lastCol = originalFontInfo.getLastCol();
            firstRow = originalFontInfo.getFirstRow();
            lastRow = originalFontInfo.getLastRow();
        }

        // Rows 0 to 0 and columns 0x20 to 0x7E give 1 * 95 = 95. This value is used only as the
        // initial list capacity.
        numChars = (lastRow - firstRow + 1) * (lastCol - firstCol + 1);
    }

    private List<XCharInfo> computeNewMetrics(PixelFontMatrix aXForm, PixelFontMatrix aXYMult)
    {
        List<XCharInfo> newExtents = new ArrayList<>(numChars);

        // A null glyph is skipped but still advances the index, so the row and column mapping
        // below stays aligned for later glyphs.
        for (int i = 0; i < sourceFont.getGlyphs().size(); i++) {

            List<CharInfo> sourceGlyphs = sourceFont.getGlyphs();
            CharInfo sourceGlyph = sourceGlyphs.get(i);
            if (sourceGlyph == null) {
                logger.warn("Unexpected null glyph at index " + i);
                continue;
            }

            XCharInfo origBitmapMetrics = sourceGlyph.getBitmapMetrics();

            // If we're processing a subset of the font via a client specified
            // character set, check to see if this particular glyph is part of
            // it...
            //
            if (vals.getRanges() != null) {
                // Source glyphs are taken as laid out row by row over the source font's first and
                // last column and row, so the glyph index maps back to a character code. With firstCol
                // 0x20, lastCol 0x7E (95 columns) and firstRow 0, index 100 gives row 1, column
                // 0x25 and rawChar 0x125.
                int row = i / (originalFontInfo.getLastCol() - originalFontInfo.getFirstCol() + 1) + originalFontInfo.getFirstRow();
                int col = i % (originalFontInfo.getLastCol() - originalFontInfo.getFirstCol() + 1) + originalFontInfo.getFirstCol();
                int rawChar = (row << 8) + col;
                FSRangeList rangeList = vals.getRanges();

                // Loop through the list of ranges that the client set...
                //
                int j;
                // The first range containing the character ends the scan. j equals the list size
                // only when none matched.
                for (j = 0; j < rangeList.size(); j++) {
                    FSRange range = rangeList.getList().get(j);

                    // If the given character is within any of the ranges the
                    // client set, then we can continue processing it. If we get
                    // through all of the ranges without finding our character,
                    // the glyph is skipped...
                    //
                    if (rawChar >= FSRangeList.mincharp(range) && rawChar <= FSRangeList.maxcharp(range)) {
                        break;
                    }
                }

                // If j == rangeList.size() then we didn't find a match...
                //
                if (j == rangeList.size()) {
                    continue;
                }
            }


            // Don't transform the glyph metrics if they aren't defined.
            //
            if (origBitmapMetrics.getLeftSideBearing() != 0
                    || origBitmapMetrics.getRightSideBearing() != 0
                    || origBitmapMetrics.getAscent() != 0
                    || origBitmapMetrics.getDescent() != 0
                    || origBitmapMetrics.getCharacterWidth() != 0)
            {
                // The min and max bounds are computed later from these
                // scaled extents in computeMinMaxBounds()...
                //
                XCharInfo scaledExtents = transformExtents(aXForm, origBitmapMetrics, aXYMult);
                logger.debug("New scaled extents: {}, {}, {}, {}, {}",
                        scaledExtents.getLeftSideBearing(),
                        scaledExtents.getRightSideBearing(),
                        scaledExtents.getAscent(),
                        scaledExtents.getDescent(),
                        scaledExtents.getCharacterWidth());

                // Glyphs whose metrics are all zero are left out, so this list can be shorter than
                // the glyph list. The bounds and the average width count only the glyphs kept.
                newExtents.add(scaledExtents);
            }
        }
        return newExtents;
    }

    /**
     * Transforms the four corners of the glyph box and keeps the extents that enclose all of them.
     */
    private XCharInfo transformExtents(PixelFontMatrix aXForm, XCharInfo aOrigMetrics, PixelFontMatrix aXYMult)
    {
        double[] xFormPoint = new double[2];
        double[] extent = new double[4]; // Left, right, descent, ascent

        // So first, we start with the lower-left point, then transform it and
        // check against the current bounds. At the end of all the extent
        // checks, then we know what the min/max sizes of the transformed
        // glyph/extents is.
        ScalingUtil.transformPoint( aXForm, aOrigMetrics.getLeftSideBearing(), -aOrigMetrics.getDescent(), xFormPoint);

        // Initialize the extent with the first point
        //
        extent[0] = xFormPoint[0];
        extent[1] = extent[0];
        // Descent is kept positive below the baseline, so the transformed y is negated. The ascent
        // slot starts at this same point's own y.
        extent[2] = -xFormPoint[1];
        extent[3] = -extent[2];

        // Now get the upper-left point
        //
        ScalingUtil.transformPoint(aXForm, aOrigMetrics.getLeftSideBearing(), aOrigMetrics.getAscent(), xFormPoint);
        ScalingUtil.checkExtent(extent, xFormPoint);

        // Now get the lower-right point
        //
        ScalingUtil.transformPoint(aXForm, aOrigMetrics.getRightSideBearing(), -aOrigMetrics.getDescent(), xFormPoint);
        ScalingUtil.checkExtent(extent, xFormPoint);

        // And last get the upper-right point
        //
        ScalingUtil.transformPoint(aXForm, aOrigMetrics.getRightSideBearing(), aOrigMetrics.getAscent(), xFormPoint);
        ScalingUtil.checkExtent(extent, xFormPoint);
        // Now set the new metrics, using the scaling matrix multiplication
        // results.
        //
        // Calculate extents
        int newLeftSideBearing = (int) Math.floor(extent[0]);
        // The left bearing and descent are rounded outward with floor and ceiling, and the right
        // bearing and ascent to nearest. Extents of -1.3, 5.5, 2.1 and 7.4 give -2, 6, 3 and 7.
        int newRightSideBearing = (int) Math.floor(extent[1] + 0.5);
        int newDescent = (int) Math.ceil(extent[2]);
        int newAscent = (int) Math.floor(extent[3] + 0.5);

        // Sums the unscaled widths of the glyphs that get transformed. Only the sign of this total
        // is read, to give the average width its sign.
        totalWidth += aOrigMetrics.getCharacterWidth();

        int newWidth = ScalingUtil.roundValue((double) (aOrigMetrics.getCharacterWidth()) * aXYMult.getVals()[0]);
        // The attribute holds the width times the x scale direction, rounded. Its absolute values
        // feed the average width.
        int newAttribs = ScalingUtil.roundValue((double) (aOrigMetrics.getCharacterWidth()) * xScaleDirection);

        // A zero-width glyph whose box rounded to equal edges gets one pixel added to its right
        // bearing or ascent, so neither side of its box is zero.
        if (newWidth == 0) {
            if (newRightSideBearing == newLeftSideBearing) {
                newRightSideBearing += 1;
            }
            if (newAscent == newDescent) {
                newAscent += 1;
            }
        }

        return XCharInfo.factory(
            newLeftSideBearing,
            newRightSideBearing,
            newWidth,
            newAscent,
            newDescent,
            newAttribs);
    }

    /**
     * Besides the bounds, this sets the width in vals and builds the accelerators, so it must
     * follow computeNewMetrics.
     */
    private long computeMinMaxBounds(List<XCharInfo> aScaledMetricsList)
    {
        // Initialize the min/max values to the extreme short values
        int minLSB = Short.MAX_VALUE;
        int maxLSB = Short.MIN_VALUE;
        int minRSB = Short.MAX_VALUE;
        int maxRSB = Short.MIN_VALUE;

        int minAsc = Short.MAX_VALUE;
        int maxAsc = Short.MIN_VALUE;
        int minDesc = Short.MAX_VALUE;
        int maxDesc = Short.MIN_VALUE;

        int minWidth = Short.MAX_VALUE;
        int maxWidth = Short.MIN_VALUE;
        int minAttrib = Short.MAX_VALUE;
        int maxAttrib = Short.MIN_VALUE;
        long sWidth = 0;

        for (XCharInfo charInfo : aScaledMetricsList) {
            sWidth += Math.abs(charInfo.getAttributes());

            if (minLSB > charInfo.getLeftSideBearing()) {
                minLSB = charInfo.getLeftSideBearing();
            }

            if (maxLSB < charInfo.getLeftSideBearing()) {
                maxLSB = charInfo.getLeftSideBearing();
            }

            if (minRSB > charInfo.getRightSideBearing()) {
                minRSB = charInfo.getRightSideBearing();
            }

            if (maxRSB < charInfo.getRightSideBearing()) {
                maxRSB = charInfo.getRightSideBearing();
            }

            if (minAsc > charInfo.getAscent()) {
                minAsc = charInfo.getAscent();
            }

            if (maxAsc < charInfo.getAscent()) {
                maxAsc = charInfo.getAscent();
            }

            if (minDesc > charInfo.getDescent()) {
                minDesc = charInfo.getDescent();
            }

            if (maxDesc < charInfo.getDescent()) {
                maxDesc = charInfo.getDescent();
            }

            if (minWidth > charInfo.getCharacterWidth()) {
                minWidth = charInfo.getCharacterWidth();
            }

            if (maxWidth < charInfo.getCharacterWidth()) {
                maxWidth = charInfo.getCharacterWidth();
            }

            if (minAttrib > charInfo.getAttributes()) {
                minAttrib = charInfo.getAttributes();
            }

            if (maxAttrib < charInfo.getAttributes()) {
                maxAttrib = charInfo.getAttributes();
            }
        }

        // Store the min and max values...
        //
        XCharInfo newMinBounds = XCharInfo.factory(minLSB, minRSB, minWidth, minAsc, minDesc, minAttrib);
        XCharInfo newMaxBounds = XCharInfo.factory(maxLSB, maxRSB, maxWidth, maxAsc, maxDesc, maxAttrib);

        // Store min/max bounds
        scaledInfoBuilder.setMinBounds(newMinBounds);
        scaledInfoBuilder.setMaxBounds(newMaxBounds);

        // The ink bounds are set to the same values.
        //
        scaledInfoBuilder.setInkMinBounds(newMinBounds);
        scaledInfoBuilder.setInkMaxBounds(newMaxBounds);

        // Calculate the average character width
        //
        if (aScaledMetricsList.size() > 0) {
            // In units of 1/10ths of a pixel, so basically we
            // multiply by 10 to scale the fixed position, then divide
            // by number of values to get the ultimate average value...
            //
            sWidth = ((sWidth * 10) + (aScaledMetricsList.size() / 2)) / aScaledMetricsList.size();

            // A negative total of unscaled widths makes the average negative as well.
            if (totalWidth < 0) {
                sWidth = -sWidth;
            }

            // Determine whether or not the font is mono-spaced. If it
            // is then we don't guess at the width since we can
            // accurately determine this rather than guess.
            //
            if (newMinBounds.getCharacterWidth() == newMaxBounds.getCharacterWidth()) {
                // Every kept glyph has the same width, so the exact width is stored, in tenths of
                // a pixel.
                vals.setWidth(newMinBounds.getCharacterWidth() * 10);
            }
            else {
                // Otherwise, perform a proportional computation...
                vals.setWidth(ScalingUtil.roundValue(sWidth * vals.getPixelMatrix().getVals()[0] / 1000.0));
            }
        } else {
            // With no kept glyphs, the width and the returned average are both zero.
            vals.setWidth(0);
            sWidth = 0;
        }

        // Now that we've scaled the font info, we must calculate the
        // extended values now that all of the info has been computed
        scaledInfoBuilder.fontComputeInfoAccelerators();

        // Returns the average width in tenths of a pixel, signed as above.
        return sWidth;
    }

}
