/*
 * Lists the focus transitions FocusNotifier distinguishes: no change, window-to-window moves, and
 * moves involving PointerRoot or None.
 */
package com.meldavex.rx.xserver.dix.inputevent.handling;

public enum FocusNotifierAction {
	NoAction,
	
	AToParentB,
	AToInferiorB,
	CommonAncestor,
	DifferentScreens,
	
	AToPointerRoot,
	AToNone,
	
	PointerRootToB,
	NoneToB,
	
	PointerRootToNone,
	NoneToPointerRoot
}
