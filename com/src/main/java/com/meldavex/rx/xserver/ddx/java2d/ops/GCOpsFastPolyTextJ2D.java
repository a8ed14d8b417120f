/*
 * Draws a string of glyphs straight into an int-backed surface's pixel array by writing the
 * foreground pixel at each set glyph pixel, then reports the touched area as dirty. The
 * constructor caches surface geometry and the pen colour. polyText() clips the text extents
 * against the GC's composite clip and runs a TextTask that blits glyphs whole or clipped per clip
 * box. It then marks the dirty areas and returns the pen position after the last glyph. The PART
 * path fills the shared dirtyBoxes list, which applyDirtyAreas() reads after the task has run.
 */
package com.meldavex.rx.xserver.ddx.java2d.ops;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.ddx.mi.ops.MiImageText;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.font.CharInfo;
import com.meldavex.rx.xserver.dix.region.IntersectionResult;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.structures.XRectangle;
import com.meldavex.rx.xserver.dix.structures.box.Box;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GCOpsFastPolyTextJ2D {

    private final Drawable pDraw;
    private final GC pGC;
    private final IDDXDrawable surfaceOwner;
    private final ISurfaceBuffer surfaceBuffer;
    private final int storageStride;
    private final int [] dstRawStorage;
    private final Point surfaceOffset;
    private final int xOffset;
    private final int yOffset;
    private final int fg;
    private final List<Box> dirtyBoxes;

    /**
     * Everything is resolved once per call, so an instance only suits the drawable and GC state
     * present at construction.
     */
    public GCOpsFastPolyTextJ2D(final Drawable pDraw, final GC pGC) {
        this.pDraw = pDraw;
        this.pGC = pGC;
        this.surfaceOwner = pDraw.getDDXDrawable();
        this.surfaceBuffer = surfaceOwner.getBuffer();
        // Converts the stride from storage units to pixels, so a pixel index is row *
        // storageStride + column; for example, 256 units with a log-two of 0 gives 256.
        this.storageStride = surfaceBuffer.getStorageStride() << surfaceBuffer.getPixelsPerStorageUnitLogTwo();
        // The cast requires one int per pixel; GCOpsPolyTextJ2D only takes this path for depths
        // above 16.
        this.dstRawStorage = (int []) surfaceBuffer.getRawStorage();
        this.surfaceOffset = surfaceOwner.convertPointToSurface(new Point(0, 0));
        // Surface coordinates add the drawable origin (only when the GC uses mi translation) to
        // the drawable's own offset in the surface.
        this.xOffset = (pGC.isMiTranslate() ? pDraw.getX() : (short) 0) + surfaceOffset.x;
        this.yOffset = (pGC.isMiTranslate() ? pDraw.getY() : (short) 0) + surfaceOffset.y;
        // The reduced foreground pixel is stored verbatim, so only a copy-style raster op gives
        // correct output.
        this.fg = pGC.getReducedXOR();
        this.dirtyBoxes = Collections.synchronizedList(new ArrayList<>());
    }

    public int polyText(final int x,
                        final int y,
                        final List<CharInfo> charInfos) {
        // The extents rectangle is computed relative to the drawable and moved into the same space
        // as the composite clip before it is classified.
        final XRectangle bgRect = MiImageText.getGlyphExtentsRect(pGC, charInfos, x, y);
        if (pGC.isMiTranslate()) {
            bgRect.setX(bgRect.getX() + pDraw.getX());
            bgRect.setY(bgRect.getY() + pDraw.getY());
        }
        final Box bgBox = new Box(bgRect);
        // The INSIDE/PART/other result decides both how TextTask draws and how dirtiness is
        // reported.
        final IntersectionResult clippingResult = pGC.getBackedCompositeClip().rectIn(bgBox);

        new TextTask(clippingResult, x, y, charInfos).run();
        applyDirtyAreas(bgBox, clippingResult);
        // The task's drawing already advanced its own x, so the returned pen position is
        // recomputed from character widths; for example, x=10 with widths 6 and 7 returns 23.
        return doPolyTextNoDrawing(x, charInfos);
    }

    private int doPolyTextNoDrawing(int x, final List <CharInfo> charInfos) {
        for (CharInfo glyph : charInfos) {
            x += glyph.getBitmapMetrics().getCharacterWidth();
        }
        return x;
    }

    private void applyDirtyAreas(final Box bgBox,
                                 final IntersectionResult clippingResult) {
        // When fully inside, the whole extents box, shifted into surface space and widened by one
        // on the far edges, is dirtied in one call.
        if (clippingResult == IntersectionResult.INSIDE) {
            pDraw.getDDXDrawable().dirtyArea((short) (bgBox.getX1() + surfaceOffset.x),
                    (short) (bgBox.getY1() + surfaceOffset.y),
                    (short) (bgBox.getX2() + surfaceOffset.x + 1),
                    (short) (bgBox.getY2() + surfaceOffset.y + 1));
        } else {
            // Otherwise the per-glyph boxes collected by the PART path are replayed; for results
            // other than INSIDE or PART nothing was drawn and the list is empty.
            synchronized (dirtyBoxes) {
                for (Box box : dirtyBoxes) {
                    pDraw.getDDXDrawable().dirtyBox(box);
                }
            }
        }
    }

    /**
     * Holds one clipped text run; run() picks the drawing path from the precomputed clip result.
     */
    private class TextTask implements Runnable {

        private final IntersectionResult clippingResult;
        private final int startX;
        private final int y;
        private final List<CharInfo> charInfos;
        private final Region backedCompositeClip;

        private TextTask(final IntersectionResult clippingResult,
                         final int startX,
                         final int y,
                         final List<CharInfo> charInfos) {
            this.clippingResult = clippingResult;
            this.startX = startX;
            this.y = y;
            this.charInfos = charInfos;
            // Taken from the GC when the task is built, so clipping uses the clip present at that
            // moment.
            this.backedCompositeClip = pGC.getBackedCompositeClip();
        }

        @Override
        public void run() {
            switch (clippingResult) {
                case INSIDE -> doPolyTextNoClipping(startX);
                case PART -> doPolyTextWithClipping(startX);
                default -> {}
            }
        }

        private void doPolyTextNoClipping(int x) {
            for (CharInfo glyph : charInfos) {
                int gWidth = glyph.glyphWidthInPixels();
                int gHeight = glyph.glyphHeightInPixels();
                // Glyphs with no pixels are skipped but still advance the pen.
                if (gWidth != 0 && gHeight != 0) {
                    byte[] indexedBits = glyph.getIndexedBits();
                    int gx = x + glyph.getBitmapMetrics().getLeftSideBearing() + xOffset;
                    int gy = y - glyph.getBitmapMetrics().getAscent() + yOffset;
                    // The destination index of the glyph's top-left corner; the bits then add row
                    // and column offsets to it.
                    final int offset = gy * storageStride + gx;
                    blitGlyph(offset, indexedBits);
                }
                x += glyph.getBitmapMetrics().getCharacterWidth();
            }
        }

        private void doPolyTextWithClipping(int x) {
            for (CharInfo glyph : charInfos) {
                int gWidth = glyph.glyphWidthInPixels();
                int gHeight = glyph.glyphHeightInPixels();
                if (gWidth != 0 && gHeight != 0) {
                    int gx = x + glyph.getBitmapMetrics().getLeftSideBearing() + xOffset;
                    int gy = y - glyph.getBitmapMetrics().getAscent() + yOffset;
                    final int offset = gy * storageStride + gx;
                    byte[] indexedBits = glyph.getIndexedBits();
                    // The glyph box is put back into clip space by removing the surface offset, so
                    // it can be tested against clip boxes.
                    final Box gBox = new Box(gx - surfaceOffset.x,
                            gy - surfaceOffset.y,
                            gx + gWidth - surfaceOffset.x,
                            gy + gHeight - surfaceOffset.y);
                    // Each clip box is tested separately, so a glyph split across several boxes is
                    // drawn piece by piece.
                    for (Box box : backedCompositeClip) {
                        if (box.subsumes(gBox)) {
                            blitGlyph(offset, indexedBits);
                            dirtyBoxes.add(new Box((short) (gBox.getX1() + surfaceOffset.x),
                                    (short) (gBox.getY1() + surfaceOffset.y),
                                    (short) (gBox.getX2() + surfaceOffset.x + 1),
                                    (short) (gBox.getY2() + surfaceOffset.y + 1)));
                        } else if (box.overlaps(gBox)) {
                            // Clip limits are turned into glyph-relative column and row ranges;
                            // with gBox x1=100, x2=110 and a box from 104 to 120, startCol is 4
                            // and lastCol is 10.
                            int startCol = Math.max(0, box.getX1() - gBox.getX1());
                            int startRow = Math.max(0, box.getY1() - gBox.getY1());
                            int lastCol = Math.min(box.getX2(), gBox.getX2()) - gBox.getX1();
                            int lastRow = Math.min(box.getY2(), gBox.getY2()) - gBox.getY1();
                            blitPartialGlyph(startRow, startCol, lastCol, lastRow, offset, indexedBits);
                            dirtyBoxes.add(new Box((short) (gBox.getX1() + startCol + surfaceOffset.x),
                                    (short) (gBox.getY1() + startRow + surfaceOffset.y),
                                    (short) (gBox.getX1() + lastCol + surfaceOffset.x + 1),
                                    (short) (gBox.getY1() + lastRow + surfaceOffset.y + 1)));

                        }
                    }
                }
                x += glyph.getBitmapMetrics().getCharacterWidth();
            }
        }

        private void blitGlyph(final int offset, final byte [] indexedBits) {
            // indexedBits holds (row, column) byte pairs, read unsigned, one pair for each set
            // pixel.
            for (int index = 0; index < indexedBits.length; index += 2) {
                dstRawStorage[offset +
                        storageStride * (indexedBits[index] & 0xff) +
                        (indexedBits[index + 1] & 0xff)] = fg;
            }
        }

        private void blitPartialGlyph(final int startRow,
                                      final int startCol,
                                      final int lastCol,
                                      final int lastRow,
                                      final int dstOffset,
                                      final byte [] indexedBits) {
            for (int index = 0; index < indexedBits.length; index += 2) {
                final int row = indexedBits[index] & 0xFF; // Neat trick to get unsigned
                final int col = indexedBits[index + 1] & 0xFF; // Neat trick to get unsigned
                // The early exit relies on the pairs being in ascending row order; pixels at or
                // past lastRow end the scan.
                if (row >= lastRow) {
                    break;
                }
                // Columns are kept only in the half-open range startCol to lastCol, and rows from
                // startRow upward.
                if (row >= startRow && col >= startCol && col < lastCol) {
                    dstRawStorage[dstOffset + storageStride * row + col] = fg;
                }
            }
        }
    }
}
