/*
 * Handles the damage create request. It validates the new damage id, the drawable and the report
 * level in that order, then builds a Damage and adds it as a client resource. When the drawable is
 * a window that is mapped and realized, that window's visible area is reported as initial damage.
 * This area is its clip with inferiors included, limited to the window's size, and it is reported
 * to the window and to its ancestors. Pixmaps and unmapped windows get no initial damage.
 */
package com.meldavex.rx.xserver.extensions.damage.request;

import com.meldavex.rx.xserver.clientconnector.request.damage.RawDamageCreateRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.damage.WindowOpsDamageTracker;
import com.meldavex.rx.xserver.dix.gc.SubwindowMode;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.damage.datatypes.DAMAGE;
import com.meldavex.rx.xserver.extensions.damage.datatypes.REPORT_LEVEL;
import com.meldavex.rx.xserver.extensions.damage.structures.Damage;
import com.meldavex.rx.xserver.extensions.damage.structures.DamageID;
import com.meldavex.rx.xserver.extensions.damage.structures.DamageReportLevel;
import com.meldavex.rx.xserver.protocol.datatypes.DRAWABLE;

import org.jetbrains.annotations.NotNull;

public class DamageCreateRequest extends DamageExtensionRequest<RawDamageCreateRequest> {
    @NotNull
    private final DAMAGE damageEditor = new DAMAGE(this, raw.damage);

    @NotNull
    private final DRAWABLE drawableEditor = new DRAWABLE(this, raw.drawable);

    @NotNull
    private final REPORT_LEVEL levelEditor = new REPORT_LEVEL(this, raw.level);

    public DamageCreateRequest(Client client, RawDamageCreateRequest rawRequest) {
        super(client, rawRequest);
    }

    @Override
    public void runRequest() throws ErrorException {
        validateNegotiatedVersion(1, 0);
        // The id is checked first, so an id that is taken or out of range fails before the
        // drawable or level is read.
        DamageID damageID = damageEditor.validateNewID();
        Drawable drawable = drawableEditor.validate();
        DamageReportLevel level = levelEditor.validate();

        Damage damage = new Damage(client, damageID, drawable, level);
        // The resource is added before the notify calls below run.
        damage.addResource();

        // The cast on the next line depends on this type check.
        if (drawable.getDrawableType().isWindow()) {
            Window w = (Window) drawable;
            if (w.isMappedAndRealized()) {
                // IncludeInferiors keeps areas covered by child windows inside the clip, and the
                // intersect then trims the clip to the window's own size.
                RegionWriter clippedRegion = w.getClipForSubWindowMode(SubwindowMode.IncludeInferiors);
                clippedRegion.intersect(w.getWinSize());
                // The same clipped region goes to both notify calls.
                WindowOpsDamageTracker.notifyThisWindow(w, clippedRegion);
                WindowOpsDamageTracker.notifyAncestors(w, clippedRegion);
            }
        }
    }
}
