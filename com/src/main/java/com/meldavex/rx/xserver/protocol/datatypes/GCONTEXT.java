/*
 * Wraps a GCONTEXT id from a request and checks it either as a new id for a GC about to be created
 * or as an existing GC of the client.
 */
package com.meldavex.rx.xserver.protocol.datatypes;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawGCONTEXT;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.resource.ResourceTypeManager;
import com.meldavex.rx.xserver.dix.structures.GCID;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;

import org.jetbrains.annotations.NotNull;

public class GCONTEXT extends Base29BitData {

	@NotNull
	private final GCID xid;


	public GCONTEXT(final Request r, @NotNull final RawGCONTEXT rr) {
		super(r, rr.xid);
		xid = new GCID(rr.xid);
	}


	@NotNull
	public GCID getGCID() {
		return xid;
	}


	/**
	 * An ID for a GC that is about to be created: it must be free and in the client's range.
	 */
	@NotNull
	public GCID validateNew() throws ErrorException {
		// Legality is left entirely to the request's assertLegalNewResource; no 29-bit check is
		// made here, and the wrapped GCID is returned unchanged.
		request.assertLegalNewResource(value);
		return xid;
	}


	/**
	 * The GC this ID names, or BadGC.
	 */
	@NotNull
	public GC validateExisting() throws ErrorException {
		validate29BitValue(ErrorCode.BadGC);
		ResourceTypeManager rtm = request.getClient().getXserver().getGlobals().getResourceTypeManager();
		// Looking up by rtGC means an id naming a resource of another type gives null and so
		// BadGC.
		GC pGC = (GC) request.getClient().lookupIDByType(xid, rtm.rtGC);
		if (pGC == null) {
			throw new ErrorException("GC does not exist", ErrorCode.BadGC, xid.value());
		}
		return pGC;
	}
}
