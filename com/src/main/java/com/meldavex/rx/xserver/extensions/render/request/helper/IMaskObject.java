package com.meldavex.rx.xserver.extensions.render.request.helper;

import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;
import com.meldavex.rx.xserver.extensions.render.structures.PolyEdge;
import com.meldavex.rx.xserver.extensions.render.structures.pictureformatinfo.IPictFormInfo;

import java.awt.Shape;
import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Extends Serializable, so fields of implementing classes must be serializable too. Every picture
 * returned by getMask is to be passed to doneWithMask once it has been used. getShape returns null
 * for picture-based masks, so only objects with a shape should reach the shape-based composite,
 * which hands the shape directly to the runner and to Path2D.append.
 */
public interface IMaskObject extends Serializable
{
	/**
	 * Obtain a mask picture that describes this mask object.  The mask is used as an intermediary to be used as
	 * a mask in a composite.
	 *
	 * @param screen     the screen in use
	 * @param polyEdge   the edge mode used when rendering the mask
	 * @param maskFormat the format of the mask picture
	 * @return the Picture that has been computed to represent the current mask object
	 */
	@NotNull
	Picture getMask(IScreen screen, PolyEdge polyEdge, IPictFormInfo maskFormat);

	/**
	 * Call this method AFTER the computed mask has been used as a source.
	 *
	 * @param mask the mask to release
	 */
	void doneWithMask(Picture mask);

	/**
	 * Return the mask extents.  If the mask is based on a picture, return the extents of the picture,
	 * otherwise return a box computed based on the extents of the shape.
	 * @return the maximum mask extents, but not necessarily used completely
	 */
	@NotNull
	Box getMaskExtents();

	/**
	 * @return the shape, or null if this is a picture-based mask.
	 */
	@Nullable
	Shape getShape();

	/**
	 * @return the shape extents for this mask object.  (where the mask is completely transparent outside the bounds,
	 * and a nonzero alpha inside the bounds).  If the mask is based on a picture, the shape extents may be smaller than
	 * the extents of the picture itself.
	 */
	Box getShapeExtents();  // bounding box of alpha content
}
