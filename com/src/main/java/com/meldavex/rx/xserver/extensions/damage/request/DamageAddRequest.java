/*
 * Handles the damage add request: it checks the negotiated version, resolves the drawable id and
 * the region id, then hands the region to the drawable as newly damaged area.
 */
package com.meldavex.rx.xserver.extensions.damage.request;

import com.meldavex.rx.xserver.clientconnector.request.damage.RawDamageAddRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xfixes.datatypes.REGION;
import com.meldavex.rx.xserver.protocol.datatypes.DRAWABLE;

import org.jetbrains.annotations.NotNull;

public class DamageAddRequest extends DamageExtensionRequest<RawDamageAddRequest> {
    @NotNull
    private final DRAWABLE drawableEditor = new DRAWABLE(this, raw.drawable);

    @NotNull
    private final REGION regionEditor = new REGION(this, raw.region);

    public DamageAddRequest(Client client, RawDamageAddRequest rawRequest) {
        super(client, rawRequest);
    }

    @Override
    public void runRequest() throws ErrorException {
        // This request passes 1.1 here, while the create, destroy and subtract requests pass 1.0.
        validateNegotiatedVersion(1, 1);

        Drawable vDrawable = drawableEditor.validate();
        // The drawable is validated first, so a bad drawable is reported even when the region id
        // is also bad.
        RegionWriter region = regionEditor.validate();

        vDrawable.notifyDamageRegion(region);
    }
}
