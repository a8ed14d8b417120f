/*
 * Negotiates the XInput2 version by sending the major and minor version this client supports and
 * returning the server's reply. send delegates to buildRequest, which can also be called alone to
 * get the request without sending it.
 */
package com.meldavex.rx.xclients.protocol.request.xinput;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInput2QueryVersionReply;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInput2QueryVersionRequest;

public class XInput2QueryVersionBuilder extends BuilderBase {

    private final int majorVersion;
    private final int minorVersion;

    public XInput2QueryVersionBuilder(XServerClient client, int majorVersion, int minorVersion) {
        super(client);
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
    }

    /**
     * The caller supplies the client index and sequence number, so this builds a request without
     * asking the client for a sequence number or sending anything.
     */
    public RawXInput2QueryVersionRequest buildRequest(int clientIndex, long sequence)
    {
        return new RawXInput2QueryVersionRequest(clientIndex,sequence,majorVersion,minorVersion);
    }


    public RawXInput2QueryVersionReply send() {
        // buildRequest runs before sendSynchronousRequest, so the sequence number is taken from
        // the client just before the request is sent.
        return (RawXInput2QueryVersionReply)client.sendSynchronousRequest(buildRequest(client.getClientIndex(),
                client.getNextSequenceNumber()));
    }
}
