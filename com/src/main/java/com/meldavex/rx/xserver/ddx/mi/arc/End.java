/*
 * Two constants telling an arc's right end from its left end.
 */
package com.meldavex.rx.xserver.ddx.mi.arc;

public enum End
{
  RightEnd,
	LeftEnd
}
