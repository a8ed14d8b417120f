package com.meldavex.rx.xserver.extensions.xtest.protocol;

/**
 * Define xtest fake event types
 */
public enum XtestFakeEventType
{
	/**
	 * The two invalid constants place KeyPress at ordinal 2 and MotionNotify at 6, matching the
	 * core X event codes.
	 */
	InvalidFakeEventType,
	InvalidFakeEventType1,
	KeyPress,
	KeyRelease,
	ButtonPress,
	ButtonRelease,
	MotionNotify
}
