package com.meldavex.rx.xserver.dix.xevent;

/** This enum defines the stack mode. */
public enum StackMode
{
		/** Put the window on top of the stack. */
		Above,
		/** Put the window at the bottom of the stack. */
		Below,
		/** Put the window on top of the stack if a sibling occludes it. */
		TopIf,
		/** Put the window at the bottom of the stack if it occludes a sibling. */
		BottomIf,

		/** Put the window on top of the stack if a sibling occludes it, or at the bottom if it occludes a
		 * sibling.
		 */
		Opposite;
}
