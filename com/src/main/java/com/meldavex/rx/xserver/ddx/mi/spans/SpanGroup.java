/*
 * Accumulates horizontal spans as one bit set per row over a fixed box, so overlapping spans merge
 * and each pixel is recorded once. Spans are clipped to the box, then either set (append) or
 * cleared (subtract) through a shared clipping loop that calls a functor for each row piece.
 * Filling turns the set bits back into one-pixel-high rectangles, row by row and left to right,
 * sends them to polyFillRectangle and resets the group.
 */
package com.meldavex.rx.xserver.ddx.mi.spans;

import com.meldavex.rx.xserver.ddx.javami.line.IntBitSet;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.structures.XRectangle;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.protocol.datatypes.LISTofPOINT;
import com.meldavex.rx.xserver.protocol.datatypes.RectangleIterator;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SpanGroup {
    /**
     * Box origin; span coordinates are shifted by it, so row 0 and column 0 are the box's top-left
     * corner.
     */
    protected final short drawX;
    protected final short drawY;
    protected final int drawWidth;
    protected final int drawHeight;
    @NotNull protected final ISpanGroupFunctor appender;
    protected final ISpanGroupFunctor subtractor;
    /**
     * One entry per box row; a null entry means the row holds no pixels, and a row's bit set is
     * created only when a span first lands in it.
     */
    protected IntBitSet[] bitsByRow;

    public SpanGroup(Box extents) {
        drawX=extents.getX1();
        drawY=extents.getY1();
        drawWidth=extents.getWidth();
        drawHeight=extents.getHeight();
        appender=new AppendFunctor();
        subtractor=new SubtractFunctor();
        miFreeSpanGroup();
    }

    protected interface ISpanGroupFunctor {
        void updateGroup(int row, int col, int toCol);
    }

    /**
     * With drawX=10 and drawWidth=100, a span at x=5 of width 20 gives col=-5 and is clamped to
     * columns 0 to 15. Rows outside the box, spans starting at or past the right edge, and spans
     * left empty after clipping are skipped.
     */
    protected final void processSpans(Spans spans, ISpanGroupFunctor functor) {
        for (int i=0; i<spans.getCount(); i++) {
            Span span=spans.getSpans()[i];
            final int row=span.getY()-drawY;
            if ((row>=0)&&(row<drawHeight)) {
                final int col=span.getX()-drawX;
                if (col<drawWidth) {
                    int toCol=col+span.getWidth();
                    int fromCol=col;
                    if (fromCol<0) fromCol=0;
                    if (toCol>drawWidth) toCol=drawWidth;
                    if (toCol>fromCol) functor.updateGroup(row,fromCol,toCol);
                }
            }
        }
    }

    private class AppendFunctor implements ISpanGroupFunctor {
        @Override
        public void updateGroup(int row, int col, int toCol) {
            // Need to add span to bitsByRow structure
            if (bitsByRow[row]==null) bitsByRow[row]=new IntBitSet(drawWidth);
            // toCol is exclusive, so columns col to toCol-1 are marked.
            bitsByRow[row].set(col, toCol);
        }
    }

    /**
     * Appends 'spans' to this group, and subtracts it from 'bgGroup'
     *
     * @param bgGroup   Target to subtract spans from
     * @param spans     Spans to append / subtract
     */
    public final void miAppendSpans(@Nullable final SpanGroup bgGroup, Spans spans) {
        // An empty span list is released with xfree; otherwise the spans are subtracted from
        // bgGroup after appending, so they end up only in this group.
        if (spans.getCount()>0) {
            processSpans(spans,appender);
            if (bgGroup!=null) bgGroup.miSubtractSpans(spans);
        } else {
            spans.xfree();
        }
    }

    protected final void miSubtractSpans(final Spans spans) {
        processSpans(spans,subtractor);
    }

    private class SubtractFunctor implements ISpanGroupFunctor {
        @Override
        public void updateGroup(int row, int col, int toCol) {
            if (bitsByRow[row]!=null) bitsByRow[row].clear(col, toCol);
        }
    }

    public final void miFreeSpanGroup() {
        // Replacing the array drops every row's bits at once; the constructor also uses this to
        // allocate the first array.
        bitsByRow=new IntBitSet[drawHeight];
    }

    /**
     * Converts each span into a rect and renders it
     *
     * @param pDraw Drawable to render to
     * @param pGC   GC for the rects
     */
    public void miFillUniqueSpanGroup(Drawable pDraw, GC pGC) {
        // The reset comes after the fill because the iterator reads bitsByRow live rather than
        // from a copy.
        pGC.polyFillRectangle(pDraw,convertToRectIterator());
        miFreeSpanGroup();
    }

    protected final RectangleIterator convertToRectIterator() {
        return new SpanToRectangleIterator();
    }

    /**
     * Walks the set bits as maximal runs: col is the first set bit at or after lastCol, and
     * lastCol becomes the next clear bit, an exclusive end. For row bits 3,4,5,9 it gives x=3
     * width 3, then x=9 width 1. Coordinates are grid offsets and are not shifted back by drawX or
     * drawY.
     */
    private class SpanToRectangleIterator implements RectangleIterator {
        private int row;
        private int col;
        private int lastCol;

        private boolean validSpan;

        private SpanToRectangleIterator() {
            advanceToNextSpan();
        }

        private void advanceToNextSpan() {
            validSpan=false;
            while (row<bitsByRow.length) {
                IntBitSet bits=bitsByRow[row];

                if (bits!=null) {
                    col=bits.nextSetBit(lastCol);
                    // A negative result means no set bits remain in the row, so the scan moves to
                    // the next row with lastCol reset to 0.
                    if (col>=0) {
                        lastCol=bits.nextClearBit(col);
                        validSpan=true;
                        break;
                    }
                }

                row++;
                lastCol=0;
            }
        }

        @Override
        public void rewind() {
            row=0;
            lastCol=0;
            advanceToNextSpan();
        }

        @Override
        public short getX() {
            return (short)col;
        }

        @Override
        public short getY() {
            return (short)row;
        }

        @Override
        public int getWidth() {
            return lastCol-col;
        }

        @Override
        public int getHeight() {
            return 1;
        }

        @Override
        public boolean isCurrentRectangleValid() {
            return validSpan;
        }

        @Override
        public LISTofPOINT asPoints() {
            return new XRectangle(getX(),getY(),getWidth(),getHeight()).asPoints();
        }

        @Override
        public void advanceToNextRectangle() {
            advanceToNextSpan();
        }

        @Override
        public int knownSize() {
            return -1;  // unknown: would need to do some computation here
        }
    }

    protected final XRectangle[] convertToRects() {
        List<XRectangle> list=new ArrayList<XRectangle>();

        RectangleIterator iterator=convertToRectIterator();
        while (iterator.isCurrentRectangleValid()) {
            list.add(new XRectangle(iterator.getX(),iterator.getY(),iterator.getWidth(),iterator.getHeight()));
            iterator.advanceToNextRectangle();
        }

        return list.toArray(new XRectangle[list.size()]);
    }
}
