/*
 * Fills a box by tiling a pattern pixmap: execute cuts the box into pieces no larger than one
 * pattern period and passes each piece, with its matching source offset, to the subclass's
 * patternFillRect. baseValidate stores the pattern size and surface, and
 * baseValidateForCurrentDest stores where the pattern origin lands in surface coordinates; both
 * must run before execute. cleanup releases the pattern surface.
 */
package com.meldavex.rx.xserver.ddx.javami.graphics.polyfillrect;

import com.meldavex.rx.xserver.ddx.javami.IHasSurface;
import com.meldavex.rx.xserver.ddx.javami.ops.IRectangleGCOp;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.Pixmap;
import com.meldavex.rx.xserver.dix.gc.ops.IGCOpsValidate;
import com.meldavex.rx.xserver.dix.structures.XRectangle;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.dix.structures.box.BoxWriter;

import java.awt.Point;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abstract base class for filling rectangles by tiling a pattern pixmap.
 */
public abstract class BasePatternFill implements IRectangleGCOp, IGCOpsValidate {

    // The source template offsets relative to the surface buffer
    protected Point patOriginInSrc;

    // The surface of the pattern pixmap
    @Nullable
    protected IHasSurface surfaceSrc;

    // Dimensions of the source
    protected int sw;
    protected int sh;

    protected BasePatternFill() {
    }

    @Override
    public void execute(Box box) {
        BoxWriter myBox = new BoxWriter(box);
        short saveBoxY1 = myBox.getY1();
        Point boxOriginInSrc = new Point();

        while (myBox.getWidth() > 0) {
            boxOriginInSrc.x = GC.computeOffset(myBox.getX1(), patOriginInSrc.x, sw);
            // Clips the strip to the pattern's right edge; for example, with sw 8, offset 5 and a
            // remaining width of 10, the strip is 3 pixels wide.
            int copyWidth = Math.min(myBox.getWidth(), sw - boxOriginInSrc.x);

            while (myBox.getHeight() > 0) {
                boxOriginInSrc.y = GC.computeOffset(myBox.getY1(), patOriginInSrc.y, sh);
                // Clips the block the same way at the pattern's bottom edge, so the source rows
                // never run past sh.
                int copyHeight = Math.min(myBox.getHeight(), sh - boxOriginInSrc.y);

                patternFillRect(myBox.getX1(), myBox.getY1(), copyWidth, copyHeight, boxOriginInSrc.x, boxOriginInSrc.y);

                // Moving Y1 down shrinks the remaining height, which is what ends this inner loop.
                myBox.setY1((short) (myBox.getY1() + copyHeight));
            }

            // reset the Y1 to beginning of blocking fill
            myBox.setY1(saveBoxY1);
            // Y1 is restored first so the next column strip starts again at the top of the box.
            myBox.setX1((short) (myBox.getX1() + copyWidth));
        }
    }


    abstract protected void patternFillRect(int dx, int dy, int w, int h, int sx, int sy);


    @Override
    public void cleanup() {
        surfaceSrc.releaseDrawingSurface();
    }


    public final void baseValidate(@NotNull Pixmap pixmap) {
        sw = pixmap.getWidth();
        sh = pixmap.getHeight();

        surfaceSrc = (IHasSurface) pixmap.getDDXDrawable();
    }


    public final void baseValidateForCurrentDest(GC gc) {
        // The offset from the drawable origin to the origin of surface storage rect.
        Point patternShift = getDstOriginToSurfaceOffset(gc);
        // Shifting the GC origin into surface coordinates keeps the pattern aligned with the
        // drawable and not with the surface buffer.
        patOriginInSrc = new Point(gc.getTileStippleOrigin().x + patternShift.x, gc.getTileStippleOrigin().y + patternShift.y);
    }


    protected Point getDstOriginToSurfaceOffset(GC gc) {
        XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface(new XRectangle(0,0,0,0), gc);
        return new Point(dstBorderOffset.getX(), dstBorderOffset.getY());
    }
}
