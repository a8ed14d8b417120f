/*
 * Resolves a FONTABLE id to a font. The id is first looked up as a font; only when no font has
 * that id is it looked up as a GC, whose current font is then taken.
 */
package com.meldavex.rx.xserver.protocol.datatypes;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawFONTABLE;
import com.meldavex.rx.xserver.dix.Font;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.resource.ResourceTypeManager;
import com.meldavex.rx.xserver.dix.structures.FontID;
import com.meldavex.rx.xserver.dix.structures.GCID;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;

import org.jetbrains.annotations.NotNull;

/**
 * A FONT or a GCONTEXT: a GC stands for the font it currently uses.
 */
public class FONTABLE extends Base29BitData {

	public FONTABLE(final Request r, @NotNull final RawFONTABLE rr) {
		super(r, rr.xid);
	}


	@NotNull
	public Font validate() throws ErrorException {
		validate29BitValue(ErrorCode.BadFont);
		Font pFont = request.getClient().lookupFont(new FontID(value));
		if (pFont == null) {
			ResourceTypeManager rtm = request.getClient().getXserver().getGlobals().getResourceTypeManager();
			// The GC lookup is by resource type, so an id naming a resource of another type gives
			// null here.
			GC pGC = (GC) request.getClient().lookupIDByType(new GCID(value), rtm.rtGC);
			if (pGC != null) {
				pFont = pGC.getFont();
			}
		}
		// Every failure reports BadFont, including a GC that exists but has no font.
		if (pFont == null) {
			throw new ErrorException("Neither a font nor a GC", ErrorCode.BadFont, value);
		}
		return pFont;
	}
}
