/*
 * Wraps the resource id of a damage object taken from a request, and resolves it in one of two
 * ways: as a new id that the request may claim, or as an existing Damage found among the client's
 * resources. Both paths first run validate29BitValue with BadDamage as the error code. After that,
 * validateNewID asks the request whether the id may be claimed, and validate looks the id up by
 * the damage resource type. The DamageID built in the constructor is shared by both paths.
 */
package com.meldavex.rx.xserver.extensions.damage.datatypes;

import com.meldavex.rx.xserver.clientconnector.datatypes.damage.RawDAMAGE;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.resource.ResourceTypeManager;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.damage.structures.Damage;
import com.meldavex.rx.xserver.extensions.damage.structures.DamageID;
import com.meldavex.rx.xserver.protocol.datatypes.Base29BitData;

import org.jetbrains.annotations.NotNull;

public class DAMAGE extends Base29BitData {
    @NotNull
    private final DamageID damageID;

    public DAMAGE(Request request, @NotNull RawDAMAGE rawData) {
        super(request, rawData.xid);
        // The id is wrapped once here, so both validation methods work on the same DamageID
        // instance.
        this.damageID = new DamageID(rawData.xid);
    }

    /**
     * Make sure the ID isn't already used by some other Damage
     * @return new damage id
     */
    @NotNull
    public DamageID validateNewID() throws ErrorException {
        validate29BitValue(ErrorCode.BadDamage);

        // This runs after the 29-bit check, so an id that fails that check is reported with
        // BadDamage before anyone asks whether it is free.
        request.assertLegalNewResource(damageID.value());

        return damageID;
    }

    /**
     * Check that the damage exists
     */
    @NotNull
    public Damage validate() throws ErrorException {
        validate29BitValue(ErrorCode.BadDamage);

        Client client = request.getClient();
        ResourceTypeManager rtm = client.getXserver().getGlobals().getResourceTypeManager();

        // The lookup is keyed on the damage resource type rtDamage, and the cast relies on any hit
        // being a Damage.
        Damage result = (Damage) client.lookupIDByType(damageID, rtm.rtDamage);
        if (result == null) {
            // The error carries the id that failed.
            throw new ErrorException("Unknown DAMAGE resource", ErrorCode.BadDamage, damageID.value());
        }

        return result;
    }
}
