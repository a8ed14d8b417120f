package com.meldavex.rx.xserver.extensions.shape.protocol;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawRECTANGLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.shape.RawShapeNotifyEvent;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.DrawableType;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.window.shape.IShapeableRegion;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Performs shape operations for the shape extension
 * 
 */
public class ShapeRegionOperate {

	/*
	 * Private constructor since this is a functional class.
	 */
	private ShapeRegionOperate() {
	}

	/**
	 * Vaidates that the specified window can have the given shape kind
	 * 
	 * @param kind - the shape kind
	 * @param window - the window that will be operated on
	 * 
	 * @throws ErrorException if validation fails
	 */
	public static void validateKindForWindow(ShapeKind kind, @NotNull Window window)
	                throws ErrorException {

		// Only CLIP is rejected, and only for InputOnly windows; BOUNDING and INPUT are allowed on
		// any window.
		if (kind == ShapeKind.CLIP &&
		    window.getDrawableType() == DrawableType.UNDRAWABLE_WINDOW ) {
			throw new ErrorException(
			            "Attempt to reference a clip region on an InputOnly window",
			            ErrorCode.BadMatch);
		}
	}

	/**
	 * Apples a specified shape operation to the passed in window pWin.
	 * 
	 * Assumes the source region is in WindowBox coordinates.
	 * 
	 * Kind and op are assumed to be valid shape constants. Behavior is undefined if
	 * they are not
	 *
	 * @param pWin window to operate on
	 * @param kind shape kind to operate on
	 * @param op operation to perform
	 * @param srcRgn the source region, may be null
	 * @param xoff x offset to translate srcRgn by
	 * @param yoff y offset to translate srcRgn by
	 */
	public static void operate(
	        @NotNull Window pWin,
	        @NotNull ShapeKind kind,
	        @Nullable RegionWriter srcRgn,
	        @NotNull ShapeOperation op,
	        int xoff,
	        int yoff) {

	    // Root windows are never reshaped, and no ShapeNotify is sent for them.
	    if (pWin.isRoot()) {
			return;
		}
	    
	    // Translation mutates the caller's region in place before the operation, so combining
	    // happens in window coordinates. A null source skips it.
	    if(srcRgn != null ) { 
	    	srcRgn.translate(xoff, yoff);
	    }
	    
	    // The result may be srcRgn itself, so callers must not reuse srcRgn after this call.
	    pWin.setShape(op.getRegionForOp(pWin, kind, srcRgn), kind);

	    // Sent after setShape so the event reports the new shape.
	    sendShapeNotify(pWin, kind);
	}

	/**
	 * Sends a ShapeNotify event to each interested client of the window.
	 *
	 * @param win the window whose shape changed
	 * @param kind the shape kind that changed
	 */
	public static void sendShapeNotify( @NotNull Window win,  @NotNull ShapeKind kind ) {

	    XServer xserver = win.getServer();

		for ( Client interestedClient : win.getShapeClients() ) {

	        // Server-internal and closed clients get no event.
	        if ( ! interestedClient.isServerClient() && ! interestedClient.isClientClosed() ) {

				IShapeableRegion region = win.getRegion(kind);

	            // Extents are the shape's bounding box when shaped, otherwise the default
	            // rectangle moved to window coordinates. The last field is the shaped flag, and the
	            // sequence number is the receiving client's.
	            RawShapeNotifyEvent shapeNotify =
	                    new RawShapeNotifyEvent(
	                        interestedClient.getClientIndex(),
	                        false,
	                        interestedClient.getSequence(),
	                        kind.ordinal(),
	                        new RawWINDOW( win.getXID().value() ),
	                        new RawRECTANGLE(region.isShaped() ? region.getShape().getExtents() : kind.getAsSource(win).getExtents()),
	                        new RawTIMESTAMP( xserver.getGlobals().getCurrentTime().getTimestamp() ),
	                        XBoolean.forCondition(region.isShaped()).ordinal());

	            interestedClient.writeEvent(shapeNotify);
			}
		}
	}
}
