/*
 * Sends a Damage create request that ties a damage id to a drawable at a given level. The two ids
 * are wrapped in raw types once, the level is kept as a plain int, and each send builds and sends
 * a fresh request.
 */
package com.meldavex.rx.xclients.protocol.request.damage;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.damage.RawDAMAGE;
import com.meldavex.rx.xserver.clientconnector.request.damage.RawDamageCreateRequest;

public class DamageCreateBuilder extends BuilderBase {
    private final RawDAMAGE damage;
    private final RawDRAWABLE drawable;
    private final int level;

    public DamageCreateBuilder(XServerClient client, int damage, int drawable, int level) {
        super(client);

        this.damage = new RawDAMAGE(damage);
        this.drawable = new RawDRAWABLE(drawable);
        // The level is stored without range checks, so any int reaches the request as given.
        this.level = level;
    }

    public void send() {
        RawDamageCreateRequest request = new RawDamageCreateRequest(client.getClientIndex(), client.getNextSequenceNumber(), damage, drawable, level);
        client.sendRequest(request);
    }
}
