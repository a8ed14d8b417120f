/*
 * Handles XFixes SetWindowShapeRegion. After requiring version 2.0, it resolves the destination
 * window, checks raw.destKind against the ShapeKind enum and resolves an optional source region.
 * It passes these, with the x and y offsets, to ShapeRegionOperate using the SET operation.
 */
package com.meldavex.rx.xserver.extensions.xfixes.request;

import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesSetWindowShapeRegionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeKind;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeOperation;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeRegionOperate;
import com.meldavex.rx.xserver.extensions.xfixes.datatypes.REGION;
import com.meldavex.rx.xserver.protocol.datatypes.Optional;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import org.jetbrains.annotations.NotNull;

/**
 * XFixesSetWindowShapeRegionRequest
 */
public class XFixesSetWindowShapeRegionRequest extends XFixesExtensionRequest<RawXFixesSetWindowShapeRegionRequest> {

  @NotNull private final REGION regionID = new REGION(this, raw.region, Optional.ISOPTIONAL);
  @NotNull private final WINDOW windowID = new WINDOW(this, raw.dest);

  public XFixesSetWindowShapeRegionRequest(Client client, @NotNull RawXFixesSetWindowShapeRegionRequest rawRequest) {
    super(client, rawRequest);
  }

  public void runRequest() throws ErrorException {
    //Check Version
    validateNegotiatedVersion(2, 0);

    //Handled Errors
    Window pWin = windowID.validate();
    // raw.destKind must map to a ShapeKind; the text is the message passed to verifyEnum for
    // values that do not. The window is checked before this.
    ShapeKind kind = Request.verifyEnum(ShapeKind.class, raw.destKind, "Bad ShapeKind value");
    Region pRegion = regionID.validate();
    // A missing region stays null all the way to operate; a present one is wrapped in a new writer
    // from RegionFactory rather than handed over as the region resource itself.
    RegionWriter region = pRegion == null ? null : RegionFactory.getInstance().createRegionWriter(pRegion);

    ShapeRegionOperate.operate(pWin, kind, region, ShapeOperation.SET, raw.xOff, raw.yOff);
  }
}
