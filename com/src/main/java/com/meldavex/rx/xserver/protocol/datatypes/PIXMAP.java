package com.meldavex.rx.xserver.protocol.datatypes;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawPIXMAP;
import com.meldavex.rx.xserver.dix.Pixmap;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.resource.ResourceTypeManager;
import com.meldavex.rx.xserver.dix.structures.PixmapID;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PIXMAP extends Base29BitData {

	/*
	* Data values sent by the X11 Client are NOT TYPED CORRECTLY by X11 definitions. They are raw numeric values.
	* Furthermore, it allows for values that are NOT part of the definitions. So, here we take the actual value
	* as a resource id, and then Validate it to ensure that it is correct within the X11 definitions.
	*/
	@NotNull
	private final PixmapID xid;

	private final boolean optionValued;


	public PIXMAP(final Request r, @NotNull final RawPIXMAP rr) {
		this(r, rr, Optional.NOTOPTIONAL);
	}


	public PIXMAP(final Request r, @NotNull final RawPIXMAP rr, final Optional o) {
		super(r, rr.xid);
		xid = new PixmapID(rr.xid);
		// Only a zero XID combined with ISOPTIONAL means no pixmap. The two-argument constructor
		// never allows it, so zero is then looked up like any other ID.
		optionValued = (o == Optional.ISOPTIONAL) && (rr.xid == 0);
	}


	@NotNull
	public PixmapID getPixmapID() {
		return xid;
	}


	/**
	 * Returns null only for an optional zero; otherwise it returns a pixmap or throws.
	 */
	@Nullable
	public Pixmap validate() throws ErrorException {
		Pixmap pPix;
		if (optionValued) {
			pPix = null;
		} else {
			// The 29-bit check runs before the lookup, so a malformed ID fails before any resource
			// is searched.
			validate29BitValue();
			ResourceTypeManager rtm = request.getClient().getXserver().getGlobals().getResourceTypeManager();
			// The lookup goes through the requesting client for the pixmap resource type; a null
			// result becomes BadPixmap carrying the ID.
			pPix = (Pixmap)request.getClient().lookupIDByType(xid, rtm.rtPixmap);
			if (pPix == null) {
				throw new ErrorException("Pixmap does not exist", ErrorCode.BadPixmap, xid.value());
			}
		}
		return pPix;
	}
}
