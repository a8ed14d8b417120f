/*
 * Sends the BigFont extension's version query and blocks until the reply arrives. Because the
 * class implements IQueryVersionReplyBuilder, code that holds only that interface still gets the
 * typed reply from send(). The request carries just the client index and the next sequence number.
 */
package com.meldavex.rx.xclients.protocol.request.bigfont;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xclients.protocol.request.IQueryVersionReplyBuilder;
import com.meldavex.rx.xserver.clientconnector.reply.bigfont.RawBigFontQueryVersionReply;
import com.meldavex.rx.xserver.clientconnector.request.bigfont.RawBigFontQueryVersionRequest;

public class BigFontQueryVersionBuilder extends BuilderBase implements IQueryVersionReplyBuilder<RawBigFontQueryVersionReply> {
    public BigFontQueryVersionBuilder(XServerClient aClient) {
        super(aClient);
    }

    @Override
    public RawBigFontQueryVersionReply send() {
        RawBigFontQueryVersionRequest req = new RawBigFontQueryVersionRequest(
                client.getClientIndex(),
                client.getNextSequenceNumber());
        // The general reply from the synchronous call is cast; a reply of any other type would
        // throw ClassCastException.
        return (RawBigFontQueryVersionReply) client.sendSynchronousRequest(req);
    }
}
