/*
 * Turns a reduced ROP into a span iterator. factory returns the function itself when it already
 * iterates, and otherwise wraps it. The wrapper calls updatePixel on consecutive indices and then
 * cleanup once per span.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.reduced;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReducedPixelIterator implements IReducedPixelIterator
{
	@NotNull
	public static IReducedPixelIterator factory(@Nullable IReducedROP func)
    {
		// A null function is rejected here, so the wrapper's functor is never null when it comes
		// from factory.
		if (func == null)
		{
			// IRectangleGCOp.init() will fail downstream of this
			throw new IllegalStateException(
				"A ROP function must be given, else downstream IRectangleGCOp.init() " +
					"functions fail");
		}

        IReducedPixelIterator result;
        if (func instanceof IReducedPixelIterator)
        {
            result = (IReducedPixelIterator)func;
        }
        else
        {
            result = new ReducedPixelIterator(func);
        }

		return result;
	}

	protected final IReducedROP functor;

	public ReducedPixelIterator(IReducedROP functor)
	{
		this.functor = functor;
	}

	@Override
	public void iterate(int dstIndex, int width)
	{
		// The post-decrement test makes a width of zero or less do no updates, yet cleanup still
		// runs. For example, dstIndex 10 with width 3 updates 10, 11 and 12, then calls cleanup.
		while (width-- > 0)
		{
			functor.updatePixel(dstIndex++);
		}

		functor.cleanup();
	}
}
