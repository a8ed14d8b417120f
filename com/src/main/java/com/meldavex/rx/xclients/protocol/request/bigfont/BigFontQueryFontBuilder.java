/*
 * Sends a BigFont query-font request for one font ID and blocks until the typed reply comes back.
 * The constructor wraps the ID as a fontable once. send() stamps the client index and the next
 * sequence number, and always passes 0 as the request's last argument.
 */
package com.meldavex.rx.xclients.protocol.request.bigfont;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawFONTABLE;
import com.meldavex.rx.xserver.clientconnector.reply.bigfont.RawBigFontQueryFontReply;
import com.meldavex.rx.xserver.clientconnector.request.bigfont.RawBigFontQueryFontRequest;

/*
 *   Parameters are specified by identifiers and may be a resource ID:
 * 
 *        font:FONTABLE
 */

public class BigFontQueryFontBuilder extends BuilderBase{
    private final RawFONTABLE fontable;

    public BigFontQueryFontBuilder(XServerClient aClient,int aFontID) {
        super(aClient);
        fontable = new RawFONTABLE(aFontID);
    }

    public RawBigFontQueryFontReply send() {
        RawBigFontQueryFontRequest req = new RawBigFontQueryFontRequest(
                client.getClientIndex(),
                client.getNextSequenceNumber(),
                fontable,0);
        // The synchronous call's result is cast to the BigFont reply; a reply of any other class
        // would throw ClassCastException.
        return (RawBigFontQueryFontReply) client.sendSynchronousRequest(req);
    }
}
