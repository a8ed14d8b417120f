/*
 * Handles the damage destroy request: it checks the negotiated version, resolves the id to an
 * existing Damage (BadDamage if no resource of the damage type has that id), and frees that
 * resource.
 */
package com.meldavex.rx.xserver.extensions.damage.request;

import com.meldavex.rx.xserver.clientconnector.request.damage.RawDamageDestroyRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.damage.datatypes.DAMAGE;
import com.meldavex.rx.xserver.extensions.damage.structures.Damage;

import org.jetbrains.annotations.NotNull;

public class DamageDestroyRequest extends DamageExtensionRequest<RawDamageDestroyRequest> {
    @NotNull
    private final DAMAGE damageEditor = new DAMAGE(this, raw.damage);

    public DamageDestroyRequest(Client client, RawDamageDestroyRequest rawRequest) {
        super(client, rawRequest);
    }

    @Override
    public void runRequest() throws ErrorException {
        validateNegotiatedVersion(1, 0);
        Damage damageData = damageEditor.validate();
        // The resource is freed through the Damage object that the lookup returned.
        damageData.freeResource();
    }
}
