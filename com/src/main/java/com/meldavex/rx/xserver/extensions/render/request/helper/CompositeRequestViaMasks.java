package com.meldavex.rx.xserver.extensions.render.request.helper;

import com.meldavex.rx.xserver.dix.Pixmap;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionAppender;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.dix.structures.box.BoxWriter;
import com.meldavex.rx.xserver.extensions.render.request.compositeop.CompositeRunnerForMasks;
import com.meldavex.rx.xserver.extensions.render.request.compositeop.CompositeUtil;
import com.meldavex.rx.xserver.extensions.render.structures.PictOp;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;
import com.meldavex.rx.xserver.extensions.render.structures.PictureID;
import com.meldavex.rx.xserver.extensions.render.structures.pictureformatinfo.IPictFormInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Class for Composite requests that work by drawing a series of mask objects and building composites starting from
 * them.
 */
public abstract class CompositeRequestViaMasks extends CompositeRequest
{
	public CompositeRequestViaMasks(CompositeEdit editor)
	{
		super(editor);
	}

	@Override
	protected final void subclassRun(@NotNull RegionAppender totalExposures)
	{
		int firstOffsetX = getInitialDestX();
		int firstOffsetY = getInitialDestY();

		// A null mask format composites each mask straight onto the destination. Otherwise all
		// masks are first accumulated into one intermediate picture, which is then composited
		// once.
		if (editor.vMaskFormat == null)
		{
			compositeDirectly(totalExposures, firstOffsetX, firstOffsetY);
		}
		else
		{
			compositeUsingIntermediateFormat(totalExposures, firstOffsetX, firstOffsetY);
		}

	}

	private void compositeDirectly(@NotNull RegionAppender totalExposures, final int firstOffsetX, final int firstOffsetY)
	{
		@SuppressWarnings("ConstantConditions")
		final IPictFormInfo bestFormat = getBestFormatForDirectComposite();

		IMaskAction compositeDirectly = new IMaskAction() {
			public void processMask(int drawX, int drawY, @NotNull IMaskObject maskObject) {
				Box maskExtents = maskObject.getMaskExtents();
				// The mask's extents origin is subtracted from the pen position. For example,
				// drawX 100 with extents x1 -2 places the mask at column 102.
				int dstX = drawX - maskExtents.getX1();
				int dstY = drawY - maskExtents.getY1();
				IScreen screen = editor.getVDst().getDrawable().getScreen();

				Picture maskSrc = maskObject.getMask(screen, editor.getVDst().getPolyEdge(), bestFormat);
				// The source offset tracks how far this mask sits from the first command's origin.
				// For example, srcX 5, firstOffsetX 100 and dstX 102 read the source from column
				// 7.
				totalExposures.append(new CompositeRunnerForMasks(editor.getVOp(), editor.getVSrc(), maskSrc, editor.getVDst(), editor.srcX + dstX - firstOffsetX, editor.srcY + dstY - firstOffsetY, 0, 0, dstX, dstY, maskExtents.getWidth(), maskExtents.getHeight(), false).composite());
				// The mask is released only after its composite has finished.
				maskObject.doneWithMask(maskSrc);
			}
		};
		// Iteration starts at 0,0, so drawX and drawY are already destination coordinates.
		iterateMasks(0, 0, compositeDirectly);
	}

	private void compositeUsingIntermediateFormat(@NotNull RegionAppender totalExposures, final int firstOffsetX, final int firstOffsetY)
	{
		assert editor.vMaskFormat != null;

		// Step 1: Build the accumulated mask extents
		Box extents = getMaskExtents();
		// With no masks, or only empty ones, nothing is allocated and no exposures are appended.
		if (extents.isEmpty())
		{
			return;
		}

		IPictFormInfo bestFormat = getBestFormatForIndirectComposite();

		// Step 2: Put all of the mask objects together onto the mask target
		Picture tmp = buildUnifiedMask(extents, bestFormat);

		// Step 3: Use the accumulated mask target
		tmp.changeComponentAlpha(!editor.vMaskFormat.isAlphaOnly());
		// Pixel 0,0 of the unified mask corresponds to the extents' top-left corner in destination
		// space.
		int dstX = extents.getX1();
		int dstY = extents.getY1();
		// A single composite covers the whole extents. The temporary pixmap is destroyed
		// afterwards, so this method owns it.
		totalExposures.append(new CompositeRunnerForMasks(editor.getVOp(), editor.getVSrc(), tmp, editor.getVDst(), editor.srcX + dstX - firstOffsetX, editor.srcY + dstY - firstOffsetY, 0, 0, dstX, dstY, extents.getWidth(), extents.getHeight(), true).composite());

		// Intermediate format buffer cleanup
		tmp.getDrawable().getScreen().destroyPixmap((Pixmap)tmp.getDrawable());
	}

	/**
	 * Generate the combined union box of all mask bounds
	 * @return the combined mask extents
	 */
	@NotNull
	protected final Box getMaskExtents()
	{
		final BoxWriter result = new BoxWriter();
		final BoxWriter tempBox = new BoxWriter();
		// The box starts empty so the first extend defines it. If there are no masks, the result
		// stays empty.
		result.empty();
		IMaskAction addExtentsAction = new IMaskAction() {
			public void processMask(int drawX, int drawY, @NotNull IMaskObject maskObject) {
				Box maskExtents = maskObject.getMaskExtents();
				// This uses the same placement rule as the draw paths, so the union matches where
				// the masks actually land.
				tempBox.setX1(drawX - maskExtents.getX1());
				tempBox.setY1(drawY - maskExtents.getY1());
				tempBox.setWidth(maskExtents.getWidth());
				tempBox.setHeight(maskExtents.getHeight());
				result.extend(tempBox);
			}
		};
		iterateMasks(0, 0, addExtentsAction);
		return result;
	}

	/**
	 * Default implementation: Ask composite helper directly, with the A8 format as the mask format
	 * @return the format to pass to {@link IMaskObject#getMask}
	 */
	@Nullable
	protected IPictFormInfo getBestFormatForDirectComposite()
	{
		return CompositeUtil.getBestFormat(editor.getVSrc(), editor.getVDst().getDrawable().getServer().getExtensionManager().getRenderExtension().getA8Format(), null, false, editor.getVDst());
	}

	/**
	 * Default implementation: Ask the composite helpers with a vMaskFormat mask destination
	 * (Overridable for subclasses such as glyphs that can perform their masks in one bit plane.)
	 * @return the format of the intermediate composite
	 */
	@NotNull
	protected IPictFormInfo getBestFormatForIndirectComposite()
	{
		assert editor.vMaskFormat != null;
		IPictFormInfo bestMaskFormat = CompositeUtil.getBestFormat(editor.getVSrc(), editor.vMaskFormat, null, false, editor.getVDst());

		// The 'best mask format' is the composite-helper best-fit according to MASK alpha requirements.
		// It may deviate from the selected intermediate format by secondary color components,
		// which is acceptable because there's no requirement that the mask be exactly the intermediate format.
		// However, if even the alpha is a conflict, then switch to the selected intermediate format directly.
		IPictFormInfo result = bestMaskFormat.getDirectFormat().getAlpha().isCompatible(editor.vMaskFormat.getDirectFormat().getAlpha())?
				bestMaskFormat : editor.vMaskFormat;
		return result;
	}

	/**
	 * Implementation: Iterate the masks in whatever way they are arranged.
	 * @param startingX initial x origin
	 * @param startingY initial y origin
	 * @param functor functor to be called on each operation
	 */
	protected abstract void iterateMasks(int startingX, int startingY, IMaskAction functor);

	/**
	 * Draw the mask objects on the accumulated mask target, adding each piece onto it.
	 *
	 * Subclasses can override this method if all their mask objects have a more-efficient way of compositing.
	 * @param extents combined mask extents
	 * @param bestFormat the best format determined for use as the intermediate format
	 * @return the mask target
	 */
	protected Picture buildUnifiedMask(@NotNull Box extents, @NotNull IPictFormInfo bestFormat) {
		// The pixmap is only as large as the union of all masks. The caller destroys it after use.
		Pixmap pixmap = editor.getVDst().getDrawable().getScreen().createPixmap(extents.getWidth(), extents.getHeight(), bestFormat.getDepth(), false);
		Picture tmp = new Picture(new PictureID(0), bestFormat, pixmap);

		IMaskAction addGlyphAction = new IMaskAction() {
			public void processMask(int drawX, int drawY, @NotNull IMaskObject maskObject) {
				Box objExtents = maskObject.getMaskExtents();
				IScreen screen = editor.getVDst().getDrawable().getScreen();
				Picture maskSrc = maskObject.getMask(screen, editor.getVDst().getPolyEdge(), bestFormat);

				// Add accumulates the masks, so where masks overlap their values are summed into
				// the intermediate picture.
				Region exposures = new CompositeRunnerForMasks(PictOp.Add, maskSrc, null, tmp, 0, 0, 0, 0, drawX - objExtents.getX1(), drawY - objExtents.getY1(), objExtents.getWidth(), objExtents.getHeight(), false).composite();
				maskObject.doneWithMask(maskSrc);

				// The exposed region is the parts of the image that failed to draw due to the source not containing
				// picture data there. Bail if that happens.
				if (exposures.isNotEmpty())
				{
					throw new IllegalStateException("A maskObject's picture unexpectedly had missing pixels");
				}
			}
		};
		// The origin is shifted by the extents' top-left corner so masks land inside the pixmap.
		// For example, extents x1 of 40 put a mask drawn at 40 into column 0.
		iterateMasks(-extents.getX1(), -extents.getY1(), addGlyphAction);
		return tmp;
	}
}
