/*
 * Holds a 3x3 matrix of nine RawFIXED values with array-content equality. debugString prints
 * indices 0-2, 3-5 and 6-8 as rows one to three. isAffine and getBadAffineValue inspect matrix[6]
 * and matrix[7], and isEmpty checks for an all-zero matrix. The static buildTransform turns such
 * an array into a java.awt AffineTransform.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.render;

import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.awt.geom.AffineTransform;
import java.io.Serializable;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Text representation
 *
 * <pre>
 * [ matrix[0] matrix[1] matrix[2] ]
 * [ matrix[3] matrix[4] matrix[5] ]
 * [ matrix[6] matrix[7] matrix[8] ]
 * </pre>
 */
@DataTypeProtocol
public class RawTRANSFORM implements Serializable {
    /**
     * Vertical Order 0 3 6 1 4 7 2 5 8
     */
    @OBJECT_ARRAY("9")
    public final RawFIXED[] matrix;

    /**
     * The array is stored as passed and its length is not checked. debugString, isAffine,
     * getBadAffineValue and buildTransform index up to 8, so the array must hold at least nine
     * entries or those calls throw ArrayIndexOutOfBoundsException.
     */
    public RawTRANSFORM(RawFIXED[] matrix) {
        this.matrix = matrix;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final RawTRANSFORM that = (RawTRANSFORM) o;

        // Arrays.equals compares element by element through RawFIXED.equals and counts two null
        // arrays as equal.
        if (!Arrays.equals(matrix, that.matrix)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return matrix != null ? Arrays.hashCode(matrix) : 0;
    }

    /**
     * Each row opens its own indent(2) and closes it before the next row starts, and the outer
     * indent closes last. The builder therefore ends at the indentation it started with.
     */
    public void debugString(ProtocolDebugBuilder t) {
        t.description("transform", "");
        t.indent(2);

        t.description("row 1", "");
        t.indent(2);
        matrix[0].debugString(t, "col 1");
        matrix[1].debugString(t, "col 2");
        matrix[2].debugString(t, "col 3");
        t.indent(-2);

        t.description("row 2", "");
        t.indent(2);
        matrix[3].debugString(t, "col 1");
        matrix[4].debugString(t, "col 2");
        matrix[5].debugString(t, "col 3");
        t.indent(-2);

        t.description("row 3", "");
        t.indent(2);
        matrix[6].debugString(t, "col 1");
        matrix[7].debugString(t, "col 2");
        matrix[8].debugString(t, "col 3");
        t.indent(-2);

        t.indent(-2);
    }

    /**
     * Are the projective elements matrix[6] and matrix[7] zero?
     *
     * @return True if they are both zero.
     */
    public boolean isAffine() {
        return matrix[6].value == 0 &&
                        matrix[7].value == 0;
    }

    /**
     * Returns matrix[6] when it is non-zero and matrix[7] otherwise, so after isAffine returns
     * false it yields the raw value that broke the check. Example: if matrix[6] is 0 and matrix[7]
     * is 5, the result is 5; on an affine matrix the result is 0.
     */
    public int getBadAffineValue() {
        final int badValue;
        if (matrix[6].value != 0) {
            badValue = matrix[6].value;
        } else {
            badValue = matrix[7].value;
        }
        return badValue;
    }

    /**
     * Returns true if the elements are all zero.
     */
    public boolean isEmpty() {
        // Stops at the first non-zero raw value. A zero-length array passes the loop untouched and
        // counts as empty.
        for (RawFIXED value : matrix) {
            if (value.value != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     *
     * Text representation
     *
     * <pre>
     * [ matrix[0] matrix[1] matrix[2] ]
     * [ matrix[3] matrix[4] matrix[5] ]
     * [ matrix[6] matrix[7] matrix[8] ]
     * </pre>
     *
     * The scale terms m00 and m11 are divided by matrix[8].
     */
    @NotNull
    public static AffineTransform buildTransform(RawFIXED[] matrix) {
        // AffineTransform takes its arguments as m00, m10, m01, m11, m02, m12. So matrix[3]
        // becomes m10, matrix[1] becomes m01, and matrix[2] and matrix[5] become the translation.
        // Only the two scale terms are divided by matrix[8].
        return new AffineTransform(
                matrix[0].getFloat() / matrix[8].getFloat(),
                matrix[3].getFloat(),
                matrix[1].getFloat(),
                matrix[4].getFloat() / matrix[8].getFloat(),
                matrix[2].getFloat(),
                matrix[5].getFloat()
        );
    }
}
