package com.meldavex.rx.xserver.dix.gc;

public enum CapStyle
{   
	// BasicStroke end-cap values are the ordinal minus one, since NotLast has no counterpart.
	
	NotLast     
	{
		// NotLast has no stroke equivalent, so callers must handle it before converting.
		@Override
		public int asBasicStrokeCap()
		{
			throw new IllegalStateException
			(
				"CapStyle.NotLast cannot be translated to a BasicStroke end-cap"
			); 
		}
	},   
	Butt,
	Round,
	Projecting,
	;
	
	public int asBasicStrokeCap()
	{
		// Round has ordinal 2 and gives 1, BasicStroke.CAP_ROUND; keep the declaration order.
		return ordinal() - 1;
	}
}
