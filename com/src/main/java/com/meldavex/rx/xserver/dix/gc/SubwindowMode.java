/*
 * Two subwindow modes; IDrawContext.getSubwindowMode returns one of these constants.
 */
package com.meldavex.rx.xserver.dix.gc;

public enum SubwindowMode
{
	ClipByChildren,
	IncludeInferiors,
}
