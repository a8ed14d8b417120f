/*
 * Sends a Damage subtract request for one damage id with two optional region ids. Both regions
 * start as RawREGION(0) and stay that way unless setRepair or setParts replaces them before send,
 * and the setters return this so they can be chained.
 */
package com.meldavex.rx.xclients.protocol.request.damage;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.damage.RawDAMAGE;
import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawREGION;
import com.meldavex.rx.xserver.clientconnector.request.damage.RawDamageSubtractRequest;

public class DamageSubtractBuilder extends BuilderBase {
    private final RawDAMAGE damage;
    private RawREGION repair;
    private RawREGION parts;

    public DamageSubtractBuilder(XServerClient client, int damage) {
        super(client);
        this.damage = new RawDAMAGE(damage);
        // The default region value of 0 is what send uses for any setter the caller skips.
        this.repair = new RawREGION(0);
        this.parts = new RawREGION(0);
    }

    /**
     * Replaces the region with a new wrapper rather than changing the old one, so the last call
     * before send wins.
     */
    public DamageSubtractBuilder setRepair(int value) {
        this.repair =  new RawREGION(value);
        return this;
    }

    public DamageSubtractBuilder setParts(int value) {
        this.parts =  new RawREGION(value);
        return this;
    }

    public void send() {
        // Reads repair and parts at send time, so setter order relative to construction does not
        // matter, only that it comes before this call.
        RawDamageSubtractRequest request = new RawDamageSubtractRequest(client.getClientIndex(), client.getNextSequenceNumber(), damage, repair, parts);
        client.sendRequest(request);
    }
}
