/*
 * A ReducedFunc whose operations all do nothing, returned by every factory path for unhandled
 * ROPs. It has no calculator and never touches a destination buffer, so setDstBuffer may be
 * skipped.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.reduced;

import com.meldavex.rx.xserver.ddx.javami.pixelops.colorx.IColorxPixelIterator;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;

public class ReducedNoopFunc extends ReducedFunc implements IColorxPixelIterator
{
    public ReducedNoopFunc()
    {
        super(null);
    }

    @Override
    public void updatePixel(int dstIndex)
    {
    }

    @Override
    public void cleanup()
    {
    }

    @Override
    public final void iterate(int dstIndex, ISurfaceBuffer srcBuffer, int srcIndex, int srcIndexBitOffset, int width)
    {
    }
}
