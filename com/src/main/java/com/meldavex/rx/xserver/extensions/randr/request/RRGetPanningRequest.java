/*
 * Answers a RandR panning query with a Success status, the extension's current configuration
 * timestamp, and every panning, tracking and border field set to zero.
 */
package com.meldavex.rx.xserver.extensions.randr.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.ConfigStatusType;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawRR_CONFIG_STATUS;
import com.meldavex.rx.xserver.clientconnector.reply.randr.RawRRGetPanningReply;
import com.meldavex.rx.xserver.clientconnector.request.randr.RawRRGetPanningRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.NotNull;

public class RRGetPanningRequest extends RRExtensionRequest<RawRRGetPanningRequest> {

    public RRGetPanningRequest(Client client, @NotNull RawRRGetPanningRequest rawRequest) {
        super(client, rawRequest);
    }

    @Override
    public void runRequest() throws ErrorException {
        // This is the same shared configuration timestamp used by the other RandR replies, so
        // clients see a consistent configuration time.
        int timestamp = getExtension().getConfigTimestamp();

        //Panning is not supported, so every area is reported as empty
        RawRRGetPanningReply reply = new RawRRGetPanningReply(client.getClientIndex(), client.getSequence(),
                new RawRR_CONFIG_STATUS(ConfigStatusType.Success.ordinal()),
                new RawTIMESTAMP(timestamp),
                0, //left
                0, //top
                0, //width
                0, //height
                0, //track left
                0, //track top
                0, //track width
                0, //track height
                0, //border left
                0, //border top
                0, //border right
                0); //border bottom

        // The reply is sent under the RandR extension opcode.
        client.writeReply(reply, OpCode.RANDR);
    }
}
