package com.meldavex.rx.xserver.extensions.render.request.helper;

/**
 * Callback run once per mask object; shape-based iterations always pass 0, 0 as coordinates.
 */
public interface IMaskAction
{
	/**
	 * Called for each mask object while iterating over one or more masks to perform a processing operation,
	 * such as a Composite.
	 *
	 * @param drawX       the X coordinate of the upperLeft of the mask to draw.
	 * @param drawY       the Y coordinate of the upperLeft of the mask to draw.
	 * @param maskObject the mask object.
	 */
	void processMask(int drawX, int drawY, IMaskObject maskObject);
}
