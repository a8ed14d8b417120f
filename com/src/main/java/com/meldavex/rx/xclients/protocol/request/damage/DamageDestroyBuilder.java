/*
 * Sends a Damage destroy request for one damage id, wrapped in RawDAMAGE at construction, without
 * waiting for a reply.
 */
package com.meldavex.rx.xclients.protocol.request.damage;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.damage.RawDAMAGE;
import com.meldavex.rx.xserver.clientconnector.request.damage.RawDamageDestroyRequest;

public class DamageDestroyBuilder extends BuilderBase{
    private final RawDAMAGE damage;

    public DamageDestroyBuilder(XServerClient client, int damage) {
        super(client);
        this.damage = new RawDAMAGE(damage);
    }

    public void send() {
        // A new sequence number is taken on every call, so repeated sends issue repeated requests.
        RawDamageDestroyRequest request = new RawDamageDestroyRequest(client.getClientIndex(), client.getNextSequenceNumber(), damage);
        client.sendRequest(request);
    }
}
