package com.meldavex.rx.xserver.dix.font.xlfd;

import com.meldavex.rx.awtboot.EqualsAndHashCodeDetectorPragma;
import com.meldavex.rx.xserver.ddx.mi.arc.MiComputeArcs;

import java.io.Serializable;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * This class represents the internals of the XLFD Pixel/Point matrices,
 * which can represent different scalings, rotations, etc. based on
 * matrix values.
 */
@EqualsAndHashCodeDetectorPragma(skipEquals = true, skipHashCode = false)
public abstract class FontMatrix implements Serializable {

    private static final Logger logger = LogManager.getLogger();

    /*
     * Regex for matching a number in XLFD text with an optional leading
     * '+' or '-'.  The number can be pretty arbitrary with exponent support.
     *
     * Note, the sign is captured.
     ***/
    @NotNull private static final String REAL_NUM_REGEX = "([-+]?[0-9]*\\.?[0-9]+(?:[eE][-+]?[0-9]+)?)";

    /*
     * Regex for matching a pixel matrix value in XLFD text.  This is a four
     * value array enclosed in '[]' with optional leading and trailing white
     * space for each number.  The numbers are in the format described in
     * REAL_NUM_REGEX.  ***/
    static final Pattern matrixPattern = Pattern.compile(
                       "\\[" +
                       "\\s*" + REAL_NUM_REGEX + "\\s*" +
                       REAL_NUM_REGEX + "\\s*" +
                       REAL_NUM_REGEX + "\\s*" +
                       REAL_NUM_REGEX + "\\s*" +
                       "\\]");

    /*
     * The four matrix values.  This applies to pointMatrix as
     * well.  The semantics for the values are as follows where the
     * in coordinate space is the client client coordinate space where
     * the +Y axis goes down.
     *
     * +-                    -+   +-  -+   +-  -+
     * |                      |   |     |   |     |
     * |  vals[0]   vals[1]   | * |  x  | = |  x' |
     * |                      |   |     |   |     |
     * |  vals[2]   vals[3]   |   |  y  |   |  y' |
     * +-                    -+   +-  -+   +-  -+
     *
     *
     *
     * For pixel matrices only, the (pixelSize, 0) sub matrix is special.  When valid,
     * this indicates the pixelSize value.  When this sub matrix is not
     * valid, the pixel size is indicated by some other entry in the name.
     *
     * In a pixel matrix, [0, -1] has a special meaning.  It means
     * pixel size is not valid for this FontScalable and some other
     * entry in the name specifies the pixel size. ***/
    @NotNull protected double vals[] = new double[4];
    /**
     * Replaces vals with a clone of the other array, so later writes to either matrix leave the
     * other unchanged.
     */
    void copy(@NotNull FontMatrix other) { vals = other.vals.clone(); }


    /*
     * Obtain a matrix structure containing the four double values describing
     * the pixel or point matrices.
     *
     * This applies to either pixel or point size matrixes.
     *
     * The semantics for the matrix are as follows:
     *
     * +-                    -+   +-  -+   +-  -+
     * |                      |   |     |   |     |
     * |  matrix[0] matrix[1] | * |  x  | = |  x' |
     * |                      |   |     |   |     |
     * |  matrix[2] matrix[3] |   |  y  |   |  y' |
     * +-                    -+   +-  -+   +-  -+
     *
     * For pixel size matrices only, the [pixelSize, 0] entry is special.
     * When valid, this indicates the pixelSize value.  When this entry is
     * not valid, [0, -1] is set.  This means that the pixel size is not
     * valid for this FontScalable and some other entry in the name
     * specifies the pixel size. ***/
    @NotNull
    public double[] getVals() {
        // Returns the live array, not a copy. Writes through it change this matrix and its hash
        // code.
        return vals;
    }

    public abstract boolean getWildcard();                    // !FIXME! Should be local
    protected abstract void setWildcard(boolean wc);    // !FIXME! Should be local

    /*
     * When the matrix values all represent the same scalar, this
     * method updates the matrixSize attribute to indicate the entry is a
     * scalar size expressed in the [pixelSize, 0] or [pointSize, 0]
     * entry of the matrix. ***/
    public abstract void setScalar();

    /*
     * This method identifies that the matrix entry is some random
     * unstructured matrix.***/
    public abstract void setMatrix();

    /*
     * Parse the XLFD field for fields that can be represented by a single
     * integer or a four double array.
     * Valid single integers are either a single '*' or a sequence of
     * digits.  The leading '[' indicates this is a four value array.
     * In the array the minus is expressed as an XLFD '~'. ***/
    boolean getMatrix(String value) {
        String xlfdValue = value.trim();

        logger.debug("Attempting to parse \"{}\" for pixel or point matrix values.", xlfdValue);

        boolean parsed = false;
        // The isEmpty test guards charAt(0). Empty text falls through to the integer parse, which
        // fails, so the call returns false.
        if (!xlfdValue.isEmpty() && xlfdValue.charAt(0) == '[') {
            // Four double array format.  Convert the XLFD minus
            // into something parsable.
            xlfdValue = xlfdValue.replaceAll("~", "-");
            // matches() must cover the whole trimmed text, so anything after the closing ']'
            // rejects the array form.
            final Matcher matrixMatcher = matrixPattern.matcher(xlfdValue);
            if (matrixMatcher.matches()) {
                try {
                    vals[0] = Double.valueOf(matrixMatcher.group(1));
                    vals[1] = Double.valueOf(matrixMatcher.group(2));
                    vals[2] = Double.valueOf(matrixMatcher.group(3));
                    vals[3] = Double.valueOf(matrixMatcher.group(4));
                    setMatrix();
                    parsed = true;
                } catch (NumberFormatException e) {
                    logger.debug("Couldn't parse \"" + xlfdValue + "\"", e);
                }
            }
        }

        // Including the case where the double array didn't parse, handle
        // the possibility that this is an integer or a '*'.
        if (!parsed) {
            try {
                // "*" maps to -1 and sets the wildcard, as does any negative integer. Zero clears
                // the wildcard and leaves vals untouched. A positive n gives the scalar matrix, so
                // "12" becomes [12 0 0 12].
                int v = xlfdValue.equals("*") ? -1 : Integer.parseInt(xlfdValue);
                // Clears any wildcard left by an earlier parse before the new value decides it.
                setWildcard(false);
                if (v > 0) {
                    vals[3] = v;
                    setScalar();
                    vals[0] = vals[3];
                    vals[1] = 0;
                    vals[2] = 0;
                } else if (v < 0) {
                    setWildcard(true);
                }
            } catch (NumberFormatException nfe) {
                return false;
            }
        }

        // Reached for a parsed array and for any integer, including 0.
        return true;
    }

    // Equality - we only compare vals (which is why we skip equals
    // in the auto generated equals.  Otherwise, subclasses would
    // need an equals that made no sense.)
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FontMatrix)  {
            final FontMatrix fm = (FontMatrix)obj;
            // Only the four entries take part, so matrices of different subclasses can be equal.
            return MiComputeArcs.dbEquals(vals[0], fm.vals[0]) &&
                    MiComputeArcs.dbEquals(vals[1], fm.vals[1]) &&
                    MiComputeArcs.dbEquals(vals[2], fm.vals[2]) &&
                    MiComputeArcs.dbEquals(vals[3], fm.vals[3]);
        }

        return false;
    }

    // hashCode - We only include the vals, matching equals.
    @Override public int hashCode() { return Arrays.hashCode(vals); }

    /**
     * Squared distance summed over the four entries, with no square root. For [1 0 0 1] against [2
     * 0 0 3] the result is 1 + 0 + 0 + 4 = 5.
     */
    public double normdiff (FontMatrix matrix) {

        // !FIXME! Worrry about smaller types overflowing?

        /* SHOULD CHECK FOR EXPONENT OVERFLOW */
        double temp, sum;

        temp = vals[0] - matrix.vals[0];
        sum = temp * temp;

        temp = vals[1] - matrix.vals[1];
        sum += temp * temp;

        temp = vals[2] - matrix.vals[2];
        sum += temp * temp;

        temp = vals[3] - matrix.vals[3];
        sum += temp * temp;

        return sum;
    }

    public double getMatrixHorizontalComponent() {
        // Length of the row that produces x'. A scalar [12 0 0 12] gives 12, and [3 4 ...] gives
        // 5.
        return Math.hypot(vals[0], vals[1]);
    }

    public double getMatrixVerticalComponent() {
         // Length of the row that produces y'.
         return Math.hypot(vals[2], vals[3]);
    }

    /*
    Update this 2x2 matrix by multiplying it with the given 2x2 matrix.
    Note that this object's matrix is used as the left-hand multiplicand.
 */
    public void multiply(FontMatrix other) {
        // Reads other into locals first, so the product stays correct when other is this object.
        double d0 = other.getVals()[0];
        double d1 = other.getVals()[1];
        double d2 = other.getVals()[2];
        double d3 = other.getVals()[3];

        // The new vals[0] and vals[2] wait in temp and d0 because the old vals[0] and vals[2] are
        // still needed for vals[1] and vals[3]. The result is this * other, so [2 0 0 2] times [1
        // 1 0 1] gives [2 2 0 2].
        final double temp = d0 * this.vals[0] + d2 * this.vals[1];
        d0 = d0 * this.vals[2] + d2 * this.vals[3];
        this.vals[1] = d1 * this.vals[0] + d3 * this.vals[1];
        this.vals[3] = d1 * this.vals[2] + d3 * this.vals[3];
        this.vals[0] = temp;
        this.vals[2] = d0;
    }
}
