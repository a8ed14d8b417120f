/*
 * Resolves a colormap id from a request to the client's Colormap resource, after checking that the
 * id fits in 29 bits.
 */
package com.meldavex.rx.xserver.protocol.datatypes;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawCOLORMAP;
import com.meldavex.rx.xserver.dix.colormap.Colormap;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.resource.ResourceTypeManager;
import com.meldavex.rx.xserver.dix.structures.ColormapID;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;

import org.jetbrains.annotations.NotNull;

public class COLORMAP extends Base29BitData {

  private final @NotNull
  ColormapID xid;



  public COLORMAP(Request r, @NotNull RawCOLORMAP rr) {
    super(r, rr.xid);
    xid = new ColormapID(rr.xid);
  }


  public @NotNull
  ColormapID getColormapID() {
    return xid;
  }

  public @NotNull Colormap validate() throws ErrorException {
    // The no-argument check reports BadValue, not BadColormap, when any of the top three bits is
    // set.
    validate29BitValue();
    ResourceTypeManager rtm = request.getClient().getXserver().getGlobals().getResourceTypeManager();
    // The client is asked for this id under the colormap resource type. A null result becomes
    // BadColormap carrying the id value.
    Colormap cmap = ((Colormap) request.getClient().lookupIDByType(xid, rtm.rtColormap));
    if (cmap==null) {
      throw new ErrorException("Colormap is not defined", ErrorCode.BadColormap, xid.value());
    }
    return cmap;
  }

}
