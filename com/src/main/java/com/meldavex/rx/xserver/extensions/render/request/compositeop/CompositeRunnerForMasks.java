/*
 * Runs a masked composite exactly as the base runner does; the constructor forwards every argument
 * unchanged and nothing is overridden.
 */
package com.meldavex.rx.xserver.extensions.render.request.compositeop;

import com.meldavex.rx.xserver.extensions.render.structures.PictOp;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;
import com.meldavex.rx.xserver.extensions.render.structures.picture.IPicture;

public class CompositeRunnerForMasks extends CompositeRunnerBase{
	public CompositeRunnerForMasks (PictOp vOp, IPicture vSrc, IPicture vMask, Picture vDst,
                                    int vSrcX, int vSrcY, int vMaskX, int vMaskY, int vDstX, int vDstY,
                                    int vWidth, int vHeight, boolean isMaskTemp ) {
		super(vOp, vSrc, vMask, vDst, vSrcX, vSrcY, vMaskX, vMaskY, vDstX, vDstY, vWidth, vHeight, isMaskTemp);
	}
}
