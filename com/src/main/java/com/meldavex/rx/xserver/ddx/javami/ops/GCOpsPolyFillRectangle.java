/*
 * Fills rectangles through a routine that validate chooses from the GC fill style;
 * polyFillRectangle asserts validate has run and applies that routine to the rectangles through a
 * RectangleGCOp.
 */
package com.meldavex.rx.xserver.ddx.javami.ops;

import com.meldavex.rx.xserver.ddx.javami.graphics.polyfillrect.OpaqueStippledColorxCopyNoPMFillRect;
import com.meldavex.rx.xserver.ddx.javami.graphics.polyfillrect.OpaqueStippledFillRect;
import com.meldavex.rx.xserver.ddx.javami.graphics.polyfillrect.OptimizingStippledFillRect;
import com.meldavex.rx.xserver.ddx.javami.graphics.polyfillrect.SolidFillRect;
import com.meldavex.rx.xserver.ddx.javami.graphics.polyfillrect.StippledFillRect;
import com.meldavex.rx.xserver.ddx.javami.graphics.polyfillrect.TiledFillRect;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.gc.GCChangeAttributes;
import com.meldavex.rx.xserver.dix.gc.GCRop;
import com.meldavex.rx.xserver.dix.gc.ops.IGCOpsPolyFillRectangle;
import com.meldavex.rx.xserver.dix.gc.ops.IGCOpsValidate;
import com.meldavex.rx.xserver.protocol.Enumerations;
import com.meldavex.rx.xserver.protocol.datatypes.RectangleIterator;

import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GCOpsPolyFillRectangle implements IGCOpsPolyFillRectangle {
	/**
	 * GCFunction is included because the opaque stippled choice depends on the reduced raster ops.
	 */
	private static final Set<GCChangeAttributes> FILL_STYLE_SET = EnumSet.of(GCChangeAttributes.GCFillStyle, GCChangeAttributes.GCFunction);
	@Nullable
	private IRectangleGCOp validatedFunc = null;

	@Override
	public void polyFillRectangle(Drawable pDrawable, GC pGC, RectangleIterator rects) {
		assert(validatedFunc != null);
		new RectangleGCOp(pDrawable, pGC, rects).execute(validatedFunc);
	}

	@Override
	public void validate(@NotNull GC gc, Set<GCChangeAttributes> stateChanges) {
		// A routine is rebuilt only on the first validate or when fill style or function changes;
		// otherwise the current one is kept.
		if (isNewObject() || Enumerations.containsAny(stateChanges, FILL_STYLE_SET)) {
			switch(gc.getFillStyle()) {
				case Solid:
					validatedFunc = new SolidFillRect();
					break;
				case Tiled:
					validatedFunc = new TiledFillRect();
					break;
				case Stippled:
					validatedFunc = new OptimizingStippledFillRect(new StippledFillRect());
					break;
				case OpaqueStippled:
					// The specialised opaque stipple routine needs both reduced raster ops to be
					// GXcopy and a depth above 16.
					if ((gc.getReducedROP() == GCRop.GXcopy) && (gc.getReducedBgROP() == GCRop.GXcopy) && (gc.getDepth() > 16))
						validatedFunc = new OpaqueStippledColorxCopyNoPMFillRect();
					else
						validatedFunc = new OpaqueStippledFillRect();
					break;
			}
		}

		assert(validatedFunc != null);
		((IGCOpsValidate) validatedFunc).validate(gc, stateChanges);
	}

	private boolean isNewObject() {
		// Null means validate has not chosen a routine yet.
		return validatedFunc == null;
	}
}
