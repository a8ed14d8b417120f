/*
 * Tests a directive condition; isMet reports whether it currently holds.
 */
package com.meldavex.rx.replay.aversion2.model.directives.jaxb;

public interface IDirectiveCondition
	{
	boolean isMet();
	}
