package com.meldavex.rx.xserver.dix.gc;

import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.region.Region;

import org.jetbrains.annotations.NotNull;

/**
 * The drawing state a rendering operation reads: target drawable, composite clip and subwindow
 * mode.
 */
public interface IDrawContext
{
	// SubWindowModes
	//  ClipByChildren (clip-out child windows)
	//  IncludeInferiors (don't clip-out child windows)
	SubwindowMode getSubwindowMode();
	
	/**
	 * The backing store of the draw-context.
	 * @return The drawable backing the draw-context. (Never null.)
	 */
	@NotNull
	Drawable getDrawable();

	/**
	 * The backing store of the draw-context as a window.
	 * @return The DIX structure representing the backing store of the draw-context. (Never null.)
	 * @throws ClassCastException Throw ClassCastException if the backing store of the drawable is not a Window.
	 */
	@NotNull
	Window getWindow() throws ClassCastException;
	
	/**
	 * The current clipping region of the drawable.
	 * @return The post-intersected composite clip region.
	 */
	Region getCompositeClip();

	/**
	 * Reports the flag that disableIISrcEnabled clears.
	 */
	boolean isIISrcEnabled();

	/**
	 * The interface has no way to turn this back on once it is disabled.
	 */
	void disableIISrcEnabled();
}
