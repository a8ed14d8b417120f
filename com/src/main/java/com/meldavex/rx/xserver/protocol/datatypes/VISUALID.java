/*
 * Wraps a visual identifier from a client request and resolves it to a Visual on a given screen.
 * validate first runs the inherited 29-bit check on the raw id. It then scans the screen's visuals
 * for one whose XID equals the stored VisualID, failing with BadValue and the id when none
 * matches.
 */
package com.meldavex.rx.xserver.protocol.datatypes;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawVISUALID;
import com.meldavex.rx.xserver.dix.Visual;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.structures.VisualID;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;

import org.jetbrains.annotations.NotNull;

public class VISUALID extends Base29BitData {

  private final VisualID xid;

  public VISUALID(Request request, @NotNull RawVISUALID rawVisual) {
    super(request, rawVisual.xid);
    this.xid = new VisualID(rawVisual.xid);
  }

  public VisualID getVisualID() {
    return xid;
  }

  /**
   * Validates a visual against a screen.
   *
   * @param screen screen to validate against
   * @return the visual
   * @throws ErrorException if the screen does not support the visual
   */
  @NotNull
  public Visual validate(@NotNull IScreen screen) throws ErrorException {
    Visual visual = null;
    // Running the inherited check before the scan means its error takes precedence over the
    // not-found BadValue below.
    validate29BitValue();
    for (Visual vis : screen.getVisuals()) {
      // The first matching visual wins and the loop stops there.
      if (vis.getXID().equals(xid)) {
        visual = vis;
        break;
      }
    }

    if (visual == null) {
      throw new ErrorException("This visual is not supported by this screen", ErrorCode.BadValue, xid.value());
    }
    return visual;
  }
}
