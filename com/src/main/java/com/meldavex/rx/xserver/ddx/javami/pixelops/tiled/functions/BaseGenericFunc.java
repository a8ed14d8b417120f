/*
 * Stores a plane mask pm and its complement, which subclasses use to blend results with the
 * destination.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.functions;

public class BaseGenericFunc
{
	protected final int pm;
	protected final int notpm;

	public BaseGenericFunc(final int pm)
	{
		this.pm = pm;
		this.notpm = ~pm;
	}
}
