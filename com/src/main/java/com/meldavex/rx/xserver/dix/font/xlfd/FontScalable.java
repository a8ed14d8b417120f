/*
 * Holds the scalable parts of a font name (pixel and point size matrices, x and y resolution,
 * width, name and glyph ranges) and derives the missing ones. completeXLFD first settles the
 * resolution: from the ratio of the two matrices when both are set, or else from defaultResolution
 * and then defaults. It then supplies a point matrix if neither size is set, normalizes a scalar
 * pixel size by x/y, and loops converting between point and pixel matrices at resolution/72.27
 * until they agree. Results are rounded by xlfdRoundDouble before the integer point and pixel
 * sizes are taken. matchScalable compares against another scalable whose undefined matrices act as
 * wildcards.
 */
package com.meldavex.rx.xserver.dix.font.xlfd;

import com.meldavex.rx.xserver.dix.font.FontResolution;
import com.meldavex.rx.xserver.dix.font.fs.FSRangeList;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FontScalable implements Serializable
{
    /** Scalable values of an XLFD font name: pixel and point size matrices, resolution and width. */
    public static final double EPS = 1e-20;
    public static final int XLFD_N_DIGITS = 3;

    /**
     * Not final: copy and setValuesSupplied replace the object instead of filling it in place.
     */
    @NotNull public FontNameAttributes valuesSupplied;
    /**
     * Final and filled in place by copy, so a reference from getPixelMatrix keeps seeing later
     * changes; the same holds for pointMatrix.
     */
    @NotNull public final PixelFontMatrix pixelMatrix;
    @NotNull public final PointFontMatrix pointMatrix;
    public int pixel;
    /**
     * completeXLFD sets it from point matrix entry 3, e.g. 12.0 points gives 120.
     */
    public int point;       /* tenths of a point */
    /**
     * Values at or below 0 count as unset for x and y; completeXLFD fills them and fails if either
     * stays unset.
     */
    public int x;           /* x resolution, pixels/inch */
    public int y;           /* y resolution, pixels/inch */
    public int width;

    @Nullable public String xlfdName;	//name we receive
    /**
     * In matchScalable a null here accepts any ranges of the other scalable.
     */
    @Nullable private FSRangeList ranges;	// allowed glyphs


    /////////////////////////////////////////////////////////////////////////////////////////

    public FontScalable() {
        valuesSupplied = new FontNameAttributes();
        pixelMatrix = new PixelFontMatrix();
        pointMatrix = new PointFontMatrix();
        pixel = 0;
        point = 0;
        x = 0;
        y = 0;
        width = 0;
        xlfdName = null;
        ranges = null;
    }

    /**
     * Matrix contents are copied into this object's own final matrices, while xlfdName and ranges
     * end up shared by reference with tmp.
     */
    public void copy(FontScalable tmp) {
        this.valuesSupplied = tmp.valuesSupplied.copy();
        this.pixelMatrix.copy(tmp.pixelMatrix);
        this.pointMatrix.copy(tmp.pointMatrix);
        this.pixel = tmp.pixel;
        this.point = tmp.point;
        this.x = tmp.x;
        this.y = tmp.y;
        this.width = tmp.width;
        this.xlfdName = tmp.xlfdName;
        this.ranges = tmp.ranges;
    }

    @NotNull
    public FontNameAttributes getValuesSupplied() {
        return valuesSupplied;
    }

    public void setValuesSupplied(@NotNull FontNameAttributes valuesSupplied) {
        this.valuesSupplied = valuesSupplied;
    }

    public int getPixel() {
        return pixel;
    }

    public void setPixel(int pixel) {
        this.pixel = pixel;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Nullable
    public String getXlfdName() {
        return xlfdName;
    }

    public void setXlfdName(@Nullable String xlfdName) {
        this.xlfdName = xlfdName;
    }

    @Nullable
    public FSRangeList getRanges() {
        return ranges;
    }

    public void setRanges(@Nullable FSRangeList ranges) {
        this.ranges = ranges;
    }

    @NotNull
    public PixelFontMatrix getPixelMatrix() {
        return pixelMatrix;
    }

    @NotNull
    public PointFontMatrix getPointMatrix() {
        return pointMatrix;
    }

    /**
     * Unlike matchScalable, every field must match exactly, including xlfdName, ranges and the
     * matrices' wildcard flags.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FontScalable that = (FontScalable) o;

        if (pixel != that.pixel) return false;
        if (point != that.point) return false;
        if (width != that.width) return false;
        if (x != that.x) return false;
        if (y != that.y) return false;
        if (!pixelMatrix.equals(that.pixelMatrix)) return false;
        if (!pointMatrix.equals(that.pointMatrix)) return false;
        if (!valuesSupplied.equals(that.valuesSupplied)) return false;
        if (ranges != null ? !ranges.equals(that.ranges) : that.ranges != null) return false;
        return xlfdName != null ? xlfdName.equals(that.xlfdName) : that.xlfdName == null;
    }

    @Override
    public int hashCode() {
        int result = valuesSupplied.hashCode();
        result = 31 * result + pixelMatrix.hashCode();
        result = 31 * result + pointMatrix.hashCode();
        result = 31 * result + pixel;
        result = 31 * result + point;
        result = 31 * result + x;
        result = 31 * result + y;
        result = 31 * result + width;
        result = 31 * result + (xlfdName != null ? xlfdName.hashCode() : 0);
        result = 31 * result + (ranges != null ? ranges.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "pixelSize:" + pixel + ", pointSize=" + point + ", width=" + width;
    }

    /**
     * Fills in missing resolution, pixel size and point size values from each other,
     * falling back to the given defaults where needed.
     * Returns false if the values are inconsistent or cannot be completed.
     */

    public boolean completeXLFD(FontScalable defaults, FontResolution defaultResolution) {
        double[] tempMatrix = new double[4];
        // Tolerance for pixel entry 0; stays 1.0 unless a scalar pixel size is normalized below,
        // where it becomes x/y.
        double pixelSetSizeAdjustment = 1.0;
        if (pixelMatrix.getPixelSizeAttribute() != PixelSizeAttribute.UNDEFINED &&
                pointMatrix.getPointSizeAttribute() != PointSizeAttribute.UNDEFINED) {
            // Entries 1 and 3 form the y column of each matrix, and the ratio of their lengths
            // gives the dpi, e.g. pixel length 20 over point length 14.454 gives 20*72.27/14.454 =
            // 100; +0.5 then truncation rounds to nearest.
            if (y <= 0) {
                double xx = Math.hypot(pixelMatrix.getVals()[1], pixelMatrix.getVals()[3]);
                double yy = Math.hypot(pointMatrix.getVals()[1], pointMatrix.getVals()[3]);
                if (yy < EPS) return false;
                y = (int) (xx * 72.27 / yy + 0.5);
            }
            if (x <= 0) {
                // Only an ARRAY or already normalized pixel size carries its own x extent in
                // entries 0 and 2; a plain scalar falls back to x = y.
                if (pixelMatrix.getPixelSizeAttribute() == PixelSizeAttribute.ARRAY ||
                        pixelMatrix.getPixelSizeAttribute() == PixelSizeAttribute.SCALAR_NORMALIZED) {
                    double xx = Math.hypot(pixelMatrix.getVals()[0], pixelMatrix.getVals()[2]);
                    double yy = Math.hypot(pointMatrix.getVals()[0], pointMatrix.getVals()[2]);
                    /* assumption: width, height in same units */
                    if (yy < EPS) return false;
                    x = (int) (xx * 72.27 / yy + 0.5);
                } else {
                    // assumption: x == y, if pixel size is scalar value (rotation is not in here)
                    /* assumption: pixel_size is measured in y direction */
                    x = y;
                }
            }
        } else {
            // Without both sizes, a positive resolution already set is kept; otherwise
            // defaultResolution is tried first, then defaults.
            if (defaultResolution != null) {
                if (x <= 0) x = defaultResolution.getxResolution();
                if (y <= 0) y = defaultResolution.getyResolution();
            }
            // Fall back to the resolution of the defaults
            if (x <= 0) x = defaults.x;
            if (y <= 0) y = defaults.y;
        }
        // Every later conversion divides by or scales with x and y, so a resolution still unset
        // here fails the whole completion.
        if (x <= 0 || y <= 0) return false;

        /* assumption: x_resolution, y_resolution are in pixels / inch. */
        if (pixelMatrix.getPixelSizeAttribute() == PixelSizeAttribute.UNDEFINED &&
                pointMatrix.getPointSizeAttribute() == PointSizeAttribute.UNDEFINED) {
            // With no size at all, defaultResolution's point size divided by 10 fills both
            // diagonal entries with zero off-diagonals; else defaults' point matrix is copied, and
            // with neither the call fails.
            if (defaultResolution != null) {
                pointMatrix.getVals()[0] = defaultResolution.getPointSize() / 10.;
                pointMatrix.getVals()[1] = 0.0f;
                pointMatrix.getVals()[2] = 0.0f;
                pointMatrix.getVals()[3] = pointMatrix.getVals()[0];
                pointMatrix.setPointSizeAttribute(PointSizeAttribute.SCALAR);
            } else if (defaults.pointMatrix.getPointSizeAttribute() == PointSizeAttribute.UNDEFINED) {
                return false;
            } else {
                pointMatrix.getVals()[0] = defaults.pointMatrix.getVals()[0];
                pointMatrix.getVals()[1] = defaults.pointMatrix.getVals()[1];
                pointMatrix.getVals()[2] = defaults.pointMatrix.getVals()[2];
                pointMatrix.getVals()[3] = defaults.pointMatrix.getVals()[3];
                pointMatrix.setPointSizeAttribute(defaults.pointMatrix.getPointSizeAttribute());
            }
        }

        /* normalize scalar pixel size by the aspect ratio */
        if (pixelMatrix.getPixelSizeAttribute() == PixelSizeAttribute.SCALAR) {
            // The x entry is scaled by x/y, e.g. x=150, y=100 turns entry 0 from 20 into 30, and
            // the tolerance for entry 0 widens to 1.5 to match; entry 3 is left as given.
            pixelSetSizeAdjustment = (double) x / y;
            pixelMatrix.getVals()[0] = pixelMatrix.getVals()[0] * pixelSetSizeAdjustment;
            pixelMatrix.setPixelSizeAttribute(PixelSizeAttribute.SCALAR_NORMALIZED);
        }
        // Pixels per point in each direction, e.g. 100 dpi gives about 1.3837.
        double sx = x / 72.27;
        double sy = y / 72.27;
        boolean recomputePointsize = false;
        // Point size unset or flagged: point is recomputed from pixel; otherwise pixel is checked
        // against or rebuilt from point. The pass after a recompute either breaks or returns
        // false, because a recompute yields a SCALAR point only when the pixel size is not ARRAY.
        while (true) {
            if (pointMatrix.getPointSizeAttribute() == PointSizeAttribute.UNDEFINED || recomputePointsize) {
                recomputePointsize = false;

                /* recompute point size from pixel size*/
                if (Math.abs(sx) < EPS || Math.abs(sy) < EPS) return false;
                // Columns 0 and 2 are x values and use sx; columns 1 and 3 are y values and use
                // sy.
                pointMatrix.getVals()[0] = pixelMatrix.getVals()[0] / sx;
                pointMatrix.getVals()[1] = pixelMatrix.getVals()[1] / sy;
                pointMatrix.getVals()[2] = pixelMatrix.getVals()[2] / sx;
                pointMatrix.getVals()[3] = pixelMatrix.getVals()[3] / sy;
                pointMatrix.setPointSizeAttribute(pixelMatrix.getPixelSizeAttribute() == PixelSizeAttribute.ARRAY ?
                        PointSizeAttribute.ARRAY : PointSizeAttribute.SCALAR);

                // Round a scalar point size to tenths and check it again
                if (pointMatrix.getPointSizeAttribute() == PointSizeAttribute.SCALAR) {
                    // E.g. 14.46 gives (int)(144.6 + 0.5) = 145, so 14.5; for non-negative sizes
                    // this rounds half up.
                    pointMatrix.getVals()[0] = ((int) (pointMatrix.getVals()[0] * 10 + 0.5)) / 10.;
                    pointMatrix.getVals()[3] = ((int) (pointMatrix.getVals()[3] * 10 + 0.5)) / 10.;
                    // The next pass takes the else branch, which checks the rounded size against
                    // the pixel matrix and rewrites the pixel matrix from it.
                    continue;
                }
                break;
            } else {
                // Pixel matrix implied by the point matrix, e.g. 12 points at 100 dpi gives
                // 12*1.3837, about 16.6 pixels.
                tempMatrix[0] = pointMatrix.getVals()[0] * sx;
                tempMatrix[1] = pointMatrix.getVals()[1] * sy;
                tempMatrix[2] = pointMatrix.getVals()[2] * sx;
                tempMatrix[3] = pointMatrix.getVals()[3] * sy;
                if (pixelMatrix.getPixelSizeAttribute() != PixelSizeAttribute.UNDEFINED) {
                    // A given pixel size must lie within one pixel per entry of the implied one
                    // (within x/y for entry 0); a larger gap means the two sizes conflict and
                    // completion fails.
                    if (Math.abs(pixelMatrix.getVals()[0] - tempMatrix[0]) <= pixelSetSizeAdjustment &&
                            Math.abs(pixelMatrix.getVals()[1] - tempMatrix[1]) <= 1.0 &&
                            Math.abs(pixelMatrix.getVals()[2] - tempMatrix[2]) <= 1.0 &&
                            Math.abs(pixelMatrix.getVals()[3] - tempMatrix[3]) <= 1.0) {
                        // An array pixel size with a scalar point size recomputes the point matrix
                        // from the pixel matrix so it takes the full array shape; that recompute
                        // then ends the loop.
                        if (pixelMatrix.getPixelSizeAttribute() == PixelSizeAttribute.ARRAY &&
                                pointMatrix.getPointSizeAttribute() == PointSizeAttribute.SCALAR) {
                            recomputePointsize = true;
                        } else {
                            // The implied values replace the given ones, so the pixel matrix
                            // agrees exactly with the point matrix.
                            pixelMatrix.getVals()[0] = tempMatrix[0];
                            pixelMatrix.getVals()[1] = tempMatrix[1];
                            pixelMatrix.getVals()[2] = tempMatrix[2];
                            pixelMatrix.getVals()[3] = tempMatrix[3];
                            pixelMatrix.setPixelSizeAttribute(pointMatrix.getPointSizeAttribute() == PointSizeAttribute.ARRAY ?
                                    PixelSizeAttribute.ARRAY : PixelSizeAttribute.SCALAR_NORMALIZED);
                            break;
                        }
                    } else {
                        return false;
                    }
                } else {
                    pixelMatrix.getVals()[0] = tempMatrix[0];
                    pixelMatrix.getVals()[1] = tempMatrix[1];
                    pixelMatrix.getVals()[2] = tempMatrix[2];
                    pixelMatrix.getVals()[3] = tempMatrix[3];
                    pixelMatrix.setPixelSizeAttribute(pointMatrix.getPointSizeAttribute() == PointSizeAttribute.ARRAY ?
                            PixelSizeAttribute.ARRAY : PixelSizeAttribute.SCALAR_NORMALIZED);
                    break;
                }
            }
        }
        // Both matrices are rounded through xlfdRoundDouble to strip floating-point noise left by
        // the divisions and multiplications above.
        pixelMatrix.getVals()[0] = xlfdRoundDouble(pixelMatrix.getVals()[0]);
        pixelMatrix.getVals()[1] = xlfdRoundDouble(pixelMatrix.getVals()[1]);
        pixelMatrix.getVals()[2] = xlfdRoundDouble(pixelMatrix.getVals()[2]);
        pixelMatrix.getVals()[3] = xlfdRoundDouble(pixelMatrix.getVals()[3]);
        pointMatrix.getVals()[0] = xlfdRoundDouble(pointMatrix.getVals()[0]);
        pointMatrix.getVals()[1] = xlfdRoundDouble(pointMatrix.getVals()[1]);
        pointMatrix.getVals()[2] = xlfdRoundDouble(pointMatrix.getVals()[2]);
        pointMatrix.getVals()[3] = xlfdRoundDouble(pointMatrix.getVals()[3]);

        // Integer sizes come from the y components: point size in tenths, pixel size rounded
        point = (int) Math.round(pointMatrix.getVals()[3] * 10);
        // E.g. pixel entry 3 of 16.6044 gives pixel 17.
        pixel = (int) Math.round(pixelMatrix.getVals()[3]);
        return true;
    }

    /**
     * US symbols keep '.' as the decimal separator, so Double.parseDouble in xlfdRoundDouble can
     * read the text back under any default locale.
     */
    public static DecimalFormat getUSDecimalFormatter(String pattern) {
        return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
    }

    /**
     * Rounds the value to a limited number of significant digits by formatting
     * it in scientific notation and parsing it back.
     */
    protected static double xlfdRoundDouble(double d) {
        DecimalFormat df = FontScalable.getUSDecimalFormatter("0.0E0");
        // One integer digit plus 7 to 9 fraction digits keeps 8 to 10 significant digits, e.g.
        // 16.604400000000002 formats as 1.6604400E1 and parses back as 16.6044.
        df.setMinimumFractionDigits(7);
        df.setMaximumFractionDigits(9);
        String s = df.format(d);
        return Double.parseDouble(s);
    }

    /**
     * Checks whether this scalable matches the given one; unset widths and
     * undefined size matrices of the given one act as wildcards.
     */
    public boolean matchScalable(FontScalable fontScalable) {
        // Resolution must match exactly. Width matches when the two are equal, when either is 0,
        // or when the argument's is -1. Only the argument's undefined matrices are wildcards; a
        // defined one must equal this one's, attribute and wildcard flag included. A null ranges
        // here accepts anything, otherwise the two ranges must be equal.
        return  x == fontScalable.x &&
                y == fontScalable.y &&
                (width == fontScalable.width ||
                        width == 0 ||
                        fontScalable.width == 0 ||
                        fontScalable.width == (-1)) &&

                (fontScalable.pixelMatrix.getPixelSizeAttribute() == PixelSizeAttribute.UNDEFINED ||
                        pixelMatrix.getPixelSizeAttribute() == fontScalable.pixelMatrix.getPixelSizeAttribute() &&
                                pixelMatrix.equals(fontScalable.pixelMatrix)) &&

                (fontScalable.pointMatrix.getPointSizeAttribute() == PointSizeAttribute.UNDEFINED ||
                        pointMatrix.getPointSizeAttribute() == fontScalable.pointMatrix.getPointSizeAttribute() &&
                                pointMatrix.equals(fontScalable.pointMatrix)) &&

                (ranges == null || ranges.equals(fontScalable.ranges));
    }
}
