/*
 * Two fill rules, even-odd and winding, as constants without methods.
 */
package com.meldavex.rx.xserver.dix.gc;

public enum FillRule
{
	EvenOddRule,
	WindingRule
}
