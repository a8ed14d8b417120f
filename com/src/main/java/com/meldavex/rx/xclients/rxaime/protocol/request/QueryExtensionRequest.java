/*
 * Handles an XIM_QUERY_EXTENSION message: the static read parses the raw request from the buffer
 * and pairs it with the client and input method, and runRequest later answers through that client.
 * The reply always carries an empty extension list, so the client is told that no extensions are
 * available, whatever the request named.
 */
package com.meldavex.rx.xclients.rxaime.protocol.request;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.IMEClient;
import com.meldavex.rx.xclients.rxaime.XIMInstance;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.LISTofEXT;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimQueryExtensionReply;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimQueryExtensionRequest;

public class QueryExtensionRequest implements IXimRequest {
    public final IMEClient imeClient;

    public final XIMInstance inputMethod;

    public final RawXimQueryExtensionRequest raw;

    public QueryExtensionRequest(final IMEClient imeClient, final XIMInstance inputMethod, final RawXimQueryExtensionRequest raw) {
        super();
        this.imeClient = imeClient;
        this.inputMethod = inputMethod;
        this.raw = raw;
    }

    @Override
    public void runRequest() {
        // XXX verify the IM query extension request
        
        imeClient.sendReply(new RawXimQueryExtensionReply(inputMethod.getInputMethodID(), new LISTofEXT()));
    }

    // XIM_QUERY_EXTENSION
    public static QueryExtensionRequest read(final XByteBuffer buf,
            final IMEClient imeClient, final XIMInstance inputMethod) {
        // The raw parser consumes the message body from buf; the wrapper only adds the client and
        // input method that runRequest needs later.
        return new QueryExtensionRequest(imeClient, inputMethod, RawXimQueryExtensionRequest.read(buf));
    }
}
