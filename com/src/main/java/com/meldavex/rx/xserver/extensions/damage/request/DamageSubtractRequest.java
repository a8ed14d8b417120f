/*
 * Handles the damage subtract request. It resolves the damage and the optional repair and parts
 * regions, then moves damaged area into parts. Without a repair region, all of the damage is
 * copied into parts and then cleared. With one, parts receives damage intersected with repair, and
 * that area is subtracted from the damage. A damage at the RawRectangles level is left as is.
 */
package com.meldavex.rx.xserver.extensions.damage.request;

import com.meldavex.rx.xserver.clientconnector.request.damage.RawDamageSubtractRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.damage.datatypes.DAMAGE;
import com.meldavex.rx.xserver.extensions.damage.structures.Damage;
import com.meldavex.rx.xserver.extensions.damage.structures.DamageReportLevel;
import com.meldavex.rx.xserver.extensions.xfixes.datatypes.REGION;
import com.meldavex.rx.xserver.protocol.datatypes.Optional;

import org.jetbrains.annotations.NotNull;

public class DamageSubtractRequest extends DamageExtensionRequest<RawDamageSubtractRequest> {
    @NotNull
    private final DAMAGE damageEditor = new DAMAGE(this, raw.damage);

    @NotNull
    private final REGION repairEditor = new REGION(this, raw.repair,  Optional.ISOPTIONAL);

    @NotNull
    private final REGION partsEditor = new REGION(this, raw.parts,  Optional.ISOPTIONAL);

    public DamageSubtractRequest(Client client, @NotNull RawDamageSubtractRequest rawRequest) {
        super(client, rawRequest);
    }

    @Override
    public void runRequest() throws ErrorException {
        validateNegotiatedVersion(1, 0);
        Damage damageData = damageEditor.validate();
        RegionWriter repair = repairEditor.validate();
        RegionWriter parts = partsEditor.validate();

        // If damage is raw rectangles, then we cannot modify the damage.
        // We will simply always return empty result
        if (damageData.getLevel() == DamageReportLevel.RawRectangles) {
            // All three ids are validated before this return, so bad ids still raise errors at the
            // RawRectangles level.
            return;
        }

        if (parts == null) {
            // Without a client parts region, a scratch region stands in, so both branches below
            // run the same way and the result is simply dropped.
            parts = RegionFactory.getInstance().createRegionWriter();
        }

        if (repair == null) {
            // Clear the damage and provide everything 
            parts.copy(damageData.getDamageArea());
            damageData.clearDamage();
        } else {
            // For example, if the damage covers x 0 to 100 and repair covers x 50 to 150, parts
            // becomes x 50 to 100, and the damage keeps x 0 to 50 after the subtraction.
            parts.intersect(damageData.getDamageArea(), repair);
            damageData.subtractDamage(parts);
        }
    }
}
