package com.meldavex.rx.xserver.extensions.render.request.helper;

import com.meldavex.rx.xserver.dix.region.RegionAppender;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.dix.structures.box.BoxWriter;
import com.meldavex.rx.xserver.extensions.render.request.compositeop.CompositeRunnerForShapes;

import java.awt.geom.Area;
import java.awt.geom.Path2D;

import org.jetbrains.annotations.NotNull;

/**
 * CompositeRequestViaShapes represents a way to do an Xrender composite operation based on one or more
 * triangles or trapezoids, using their shapes.
 *
 * Without a mask format, each shape is composited separately.  With a mask format, the shapes are combined into a
 * single shape and composited once over the combined extents.
 */
public abstract class CompositeRequestViaShapes extends CompositeRequest
{
	/**
	 * @param editor the composite editor.
	 */
	public CompositeRequestViaShapes(CompositeEdit editor)
	{
		super(editor);
	}

	/**
	 * Subclasses implement this method to iterate over their shapes.
	 *
	 * @param functor - For each shape, call the specified IMaskAction.
	 */
	protected abstract void iterateMasks(IMaskAction functor);

	@Override
	protected final void subclassRun(@NotNull RegionAppender totalExposures)
	{
		if (editor.vMaskFormat == null)
		{
			compositeDirectly(totalExposures);
		}
		else
		{
			compositeUsingCombinedShape(totalExposures);
		}
	}

	private void compositeDirectly(@NotNull final RegionAppender totalExposures)
	{
		IMaskAction compositeDirectly = new IMaskAction()
		{
			@Override
			public void processMask(int drawX, int drawY, @NotNull IMaskObject maskObject)
			{
				// drawX and drawY are ignored: every shape uses its own extents but the same
				// destination origin, that of the first shape.
				totalExposures.append(new CompositeRunnerForShapes(editor.getVOp(),
																   editor.getVSrc(),
																   editor.getVDst(),
																   editor.srcX,
																   editor.srcY,
																   maskObject.getShapeExtents(),
																   getInitialDestX(),
																   getInitialDestY(),
																   maskObject.getShape()).composite());

			}
		};
		iterateMasks(compositeDirectly);
	}

	// (This intermediate instance helps us create an "inner" field of int accessible from within the inner
	// class that we use below.)
	private static class IntData
	{
		protected int value = 0;
	}

	private void compositeUsingCombinedShape(@NotNull final RegionAppender totalExposures)
	{
		final BoxWriter combinedExtents = new BoxWriter();
		combinedExtents.empty();
		final IntData mergedArea = new IntData();
		final Path2D.Float combinedShape = new Path2D.Float();
		IMaskAction addShape = new IMaskAction()
		{
			@Override
			public void processMask(int drawX, int drawY, @NotNull IMaskObject maskObject)
			{
				Box extents = maskObject.getShapeExtents();
				combinedExtents.extend(extents);
				// Overlapping extents are counted once per shape, which is what lets the ratio
				// below exceed 1.
				mergedArea.value += extents.area();
				// Shapes are appended unconnected so separate outlines do not join into one path.
				combinedShape.append(maskObject.getShape(), false);
			}
		};
		iterateMasks(addShape);
		int combinedArea = combinedExtents.area();
		// Summed extents divided by combined extents, in integer division; a zero combined area
		// gives 0 rather than dividing by zero. For example, 150 shapes with 100x100 extents all
		// covering one 100x100 box give 150, so the path is merged into an Area; a ratio under 100
		// keeps the path as is.
		int areaRatio = combinedArea == 0 ? 0 : mergedArea.value / combinedArea;
		// Use the combined path as is, or merge it into an Area when the summed extents are much larger than the
		// combined extents.
		totalExposures.append(new CompositeRunnerForShapes(editor.getVOp(), editor.getVSrc(),
														   editor.getVDst(), editor.srcX, editor.srcY,
														   combinedExtents, getInitialDestX(), getInitialDestY(),
														   areaRatio < 100 ? combinedShape : new Area(combinedShape)).composite());
	}
}
