/*
 * Asks the server which Damage extension version it supports, sending the caller's major and minor
 * numbers and returning the typed reply. The numbers are kept in fields exactly as passed and sent
 * on every send call, each with a new sequence number.
 */
package com.meldavex.rx.xclients.protocol.request.damage;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xclients.protocol.request.IQueryVersionReplyBuilder;
import com.meldavex.rx.xserver.clientconnector.reply.damage.RawDamageQueryVersionReply;
import com.meldavex.rx.xserver.clientconnector.request.damage.RawDamageQueryVersionRequest;

/**
 * Typed through IQueryVersionReplyBuilder with the Damage reply, so callers using that interface
 * receive this reply type directly.
 */
public class DamageQueryVersionBuilder  extends BuilderBase implements IQueryVersionReplyBuilder<RawDamageQueryVersionReply>{
    private final int majorVersion;
    private final int minorVersion;

    public DamageQueryVersionBuilder(XServerClient client, int major, int minor) {
        super(client);

        this.majorVersion = major;
        this.minorVersion = minor;
    }

    @Override
    public RawDamageQueryVersionReply send() {
        RawDamageQueryVersionReply reply;
        RawDamageQueryVersionRequest request = new  RawDamageQueryVersionRequest(client.getClientIndex(), client.getNextSequenceNumber(), majorVersion, minorVersion);

        // The cast throws ClassCastException if the returned object is not a damage version reply.
        reply = (RawDamageQueryVersionReply) client.sendSynchronousRequest(request);
        return reply;
    }
}
