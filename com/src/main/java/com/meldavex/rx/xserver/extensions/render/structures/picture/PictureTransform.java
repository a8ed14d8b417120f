package com.meldavex.rx.xserver.extensions.render.structures.picture;

import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Representation of picture transformation matrix.
 */
public class PictureTransform implements Serializable {
    @NotNull
    private final AffineTransform srcToDst;
    @NotNull
    private final AffineTransform dstToSrc;

    /**
     * The caller's matrix is kept as given and its inverse is computed once here, so the two stay
     * consistent only while neither object is modified later. A singular matrix, such as one that
     * scales by zero, is rejected here with BadValue.
     */
    public PictureTransform(@NotNull AffineTransform dstToSrc) throws ErrorException {
        this.dstToSrc = dstToSrc;
        try {
            this.srcToDst = dstToSrc.createInverse();
        } catch (NoninvertibleTransformException e) {
            // report a non-invertible matrix as a BadValue error
            throw new ErrorException(e.getMessage(), ErrorCode.BadValue, 0);
        }
    }

    /**
     * Both matrices are copied rather than shared, and the inverse is not recomputed, so this
     * constructor cannot fail.
     */
    public PictureTransform(@NotNull PictureTransform copy) {
        dstToSrc = new AffineTransform(copy.dstToSrc);
        srcToDst = new AffineTransform(copy.srcToDst);
    }

    /**
     * X11 terminology uses different names. Here is the same structure to client representation:
     * XRender's <code>XRenderPictureAttributes::transform</code> contains transformation
     * `source image coordinates -> destination drawable coordinates`. Thus, source = dst and destination = src.
     * XRender protocol documentation also explains transform attribute using `src` and `dst`, but X code
     * does not use it.
     *
     * @return transformation `src -> dst` to transform points from source image to corresponding destination point
     */
    @NotNull
    public AffineTransform getSrcToDst() {
        // Returns the stored instance itself. Mutating it would put it out of step with
        // getDstToSrc().
        return srcToDst;
    }

    /**
     * @see #getSrcToDst()
     * @return transformation `dst -> src` to transform points from destination image to corresponding source point
     */
    @NotNull
    public AffineTransform getDstToSrc() {
        // Returns the stored instance itself. Mutating it would leave getSrcToDst() as a stale
        // inverse.
        return dstToSrc;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        PictureTransform that = (PictureTransform) o;

        return dstToSrc.equals(that.dstToSrc)
                && srcToDst.equals(that.srcToDst);
    }

    @Override
    public int hashCode() {
        int result = srcToDst.hashCode();
        result = 31 * result + dstToSrc.hashCode();
        return result;
    }

    public boolean isIdentity() {
        // srcToDst == dstToSrc in this case
        return dstToSrc.isIdentity();
    }
}
