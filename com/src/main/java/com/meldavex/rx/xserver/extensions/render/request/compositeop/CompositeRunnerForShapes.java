/*
 * Composites a source onto a destination through a vector shape rather than a mask picture. The
 * base runner works on the shape's bounding box with no mask, and the overridden drawing step
 * fills the shape, moved to where that box is drawn.
 */
package com.meldavex.rx.xserver.extensions.render.request.compositeop;

import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.pictops.pixelalpha.PictOpComposite;
import com.meldavex.rx.xserver.extensions.render.structures.PictOp;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;
import com.meldavex.rx.xserver.extensions.render.structures.PictureWithXY;
import com.meldavex.rx.xserver.extensions.render.structures.PolyEdge;
import com.meldavex.rx.xserver.extensions.render.structures.picture.IPicture;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;

import org.jetbrains.annotations.NotNull;

public class CompositeRunnerForShapes extends CompositeRunnerBase {
    private final @NotNull Box vShapeExtents;
    private final Shape vShape;

    public CompositeRunnerForShapes(
            PictOp   vOp,
            IPicture vSrc,
            Picture  vDst,
            int vSrcX,
            int vSrcY,
            @NotNull Box vShapeExtents,
            int vDstX,
            int vDstY,
            Shape    vShape) {
        // The operation rectangle becomes the shape extents, and source offsets shift by the same
        // amount to stay aligned. E.g. vSrcX 5, vDstX 10 and extents x1 14 give a source x of 5 -
        // (10 - 14) = 9 and a destination x of 14.
        super(vOp,
                vSrc,
                null,
                vDst,
                vSrcX - (vDstX - vShapeExtents.getX1()),
                vSrcY - (vDstY - vShapeExtents.getY1()),
                0,
                0,
                vShapeExtents.getX1(),
                vShapeExtents.getY1(),
                vShapeExtents.getWidth(),
                vShapeExtents.getHeight(),
                false
        );
        this.vShapeExtents = vShapeExtents;
        this.vShape        = vShape;
    }

    @Override
    protected void doSrcInMaskOPDst(@NotNull PictureWithXY srcInMaskResult, PictOpComposite vComposite, @NotNull Picture dest, int destX, int destY, RegionWriter runDstClip) {
        // The sharp edge mode is set on the destination picture and is not reset here.
        if (this.vShapeExtents.getHeight() == 1 || this.vShapeExtents.getWidth() == 1) {
            // single width or single height extents are rendered with sharp poly edges
            this.vDst.changePolyEdge(PolyEdge.Sharp);
        }

        // A null transform means no move is needed, so the shape is used as given.
        final AffineTransform transform = CompositeUtil.getTranslateTransform(this.vShapeExtents.getX1(), this.vShapeExtents.getY1(), destX, destY);
        final Shape myShape = transform == null ? this.vShape : new Path2D.Float(this.vShape, transform);
        dest.fill(srcInMaskResult.picture, vComposite, srcInMaskResult.x, srcInMaskResult.y, myShape, destX, destY, runDstClip, this.tracker);
    }

}
