/*
 * Sends a Damage add request pairing a drawable id with a region id, both wrapped in raw types at
 * construction. send returns nothing, and each call builds a new request with the client index and
 * the next sequence number.
 */
package com.meldavex.rx.xclients.protocol.request.damage;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawREGION;
import com.meldavex.rx.xserver.clientconnector.request.damage.RawDamageAddRequest;

public class DamageAddBuilder extends BuilderBase {
    private final RawDRAWABLE drawable;
    private final RawREGION region;

    /**
     * Neither id is checked here; any int is wrapped and sent unchanged.
     */
    public DamageAddBuilder(XServerClient client, int drawable, int region) {
        super(client);
        this.drawable = new RawDRAWABLE(drawable);
        this.region = new RawREGION(region);
    }

    public void send() {
        RawDamageAddRequest request = new RawDamageAddRequest(client.getClientIndex(), client.getNextSequenceNumber(), drawable, region);
        client.sendRequest(request);
    }
}
