package com.meldavex.rx.xserver.extensions.xtest.protocol;

/**
 * The xtest op codes
 */
public enum XTestOpCode
{
	/**
	 * One constant per XTest request; ordinals follow declaration order, so keep it.
	 */
	XTESTGetVersion,
	XTESTCompareCursor,
	XTESTFakeInput,
	XTESTGrabControl
}
