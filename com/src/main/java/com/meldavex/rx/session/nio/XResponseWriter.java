/*
 * Serializes a response envelope by writing the header that matches its kind (reply, error,
 * connection setup reply, or otherwise event) and then letting the envelope write its own body.
 * Because write puts everything straight into the output buffer, the writer holds no pending data,
 * so flush does nothing.
 */
package com.meldavex.rx.session.nio;

import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.XWriter;
import com.meldavex.rx.xprotocol.envelope.XErrorEnvelope;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.XResponseEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.ConnectionSetupReplyEnvelope;

public final class XResponseWriter extends AbstractResponseWriter implements XWriter<XResponseEnvelope> {

    @Override
    public void write(XResponseEnvelope envelope, OutputBuffer<XByteBuffer> output) {
        // Anything that is not a reply, an error or a setup reply falls through to the event
        // header.
        if (envelope.isReply()) {
            writeReplyHeader((XReplyEnvelope)envelope, output);
        } else if (envelope.isError()) {
            writeErrorHeader((XErrorEnvelope)envelope, output);
        } else if (envelope.isConnectionSetupReply()) {
            writeConnectionSetupReplyHeader((ConnectionSetupReplyEnvelope) envelope, output);
        } else {
            writeEventHeader((XEventEnvelope)envelope, output);
        }

        envelope.writeBody(output);
    }

    @Override
    public int getEstimatedBytesToFlush() {
        return 0;
    }

    @Override
    public void flush(OutputBuffer<XByteBuffer> output) {}
}
