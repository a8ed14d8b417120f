/*
 * Handles XIM_ERROR messages sent by the client: read parses the error with the same raw type used
 * for outgoing error replies, and runRequest only logs it. No state changes and no reply is sent.
 */
package com.meldavex.rx.xclients.rxaime.protocol.request;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.IMEClient;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimErrorReply;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class XimError implements IXimRequest {
    public static final Logger logger = LogManager.getLogger();
    
    public final IMEClient client;
    
    public final RawXimErrorReply raw;
    
    public XimError(final IMEClient client, final RawXimErrorReply raw) {
        super();
        this.client = client;
        this.raw = raw;
    }

    @Override
    public void runRequest() {
        // A fresh debug context is built for each error so the raw error can write its fields into
        // the builder, whose text becomes the warning message.
        final ProtocolDebugBuilder builder = new ProtocolDebugBuilder(new ProtocolDebugContext());
        raw.debug(builder);
        logger.warn("XIM ERROR reported by client: " + builder.toString());
    }

    // XIM_ERROR
    public static IXimRequest read(final XByteBuffer buffer, final IMEClient imeClient) {
        return new XimError(imeClient, RawXimErrorReply.read(buffer));
    }
}
