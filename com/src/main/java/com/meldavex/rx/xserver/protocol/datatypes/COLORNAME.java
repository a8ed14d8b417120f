/*
 * Converts a colour name from a request to protocol RGB values by asking the server's OS colour
 * table. It fails with BadName when the name is unknown.
 */
package com.meldavex.rx.xserver.protocol.datatypes;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawCOLOR_NAME;
import com.meldavex.rx.xserver.dix.colormap.XRGB;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;

public class COLORNAME extends BaseDataForRequest {

  private final String name;


  public COLORNAME(Request r, @NotNull RawCOLOR_NAME rc) {
    super(r);
    name = rc.name;
  }


  public @NotNull
  XRGB validate() throws ErrorException {
    Color color = request.getClient().getXserver().getGlobals().getOsColor().lookupColor(name);
    if (color == null) {
      // Unlike the id types, this error carries no value; the name appears only in the message.
      throw new ErrorException("Bad name: " + name, ErrorCode.BadName);
    }
    // java.awt.Color channels run from 0 to 255, and each one is passed through
    // XRGB.exactProtocolColor to get the protocol channel value.
    return new XRGB(XRGB.exactProtocolColor(color.getRed()), XRGB.exactProtocolColor(color.getGreen()),
        XRGB.exactProtocolColor(color.getBlue()));
  }
}
