/*
 * Serializes request envelopes into the framing that ForwardedRequestReader decodes: a 16-bit
 * client index and the low 16 bits of the sequence number, then the request header and body. Each
 * request is recorded in its client's sNumQueue before any bytes are written.
 */
package com.meldavex.rx.session.forwarder;

import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.nio.AbstractRequestWriter;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.ConnectionSetupRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.XRequestVector;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class ForwardedRequestWriter extends AbstractRequestWriter implements XWriter<XRequestEnvelope> {
    private final ForwarderClientStateManager clientManager;

    public ForwardedRequestWriter(ForwarderClientStateManager clientManager) {
        super(XRequestVector.getDefault().getExtensionMap());
        this.clientManager = clientManager;
    }

    @Override
    public void write(XRequestEnvelope request, OutputBuffer<XByteBuffer> output) {
        // set up sequence number generation
        int clientIndex = request.getClientIndex();
        // A missing or gone client is registered anew, the same way the reader does it.
        ForwarderClientState client = clientManager.getRequestClient(clientIndex);
        if(client == null || client.gone) {
            client = clientManager.addClient(clientIndex);
        }

        // account for request in client sequence queue.
        client.sNumQueue.add(request);

        // write header
        final XByteBuffer headerBuffer;
        // Only connection setup writes an explicit opcode byte here; for other requests
        // writeRequestHeader emits the opcode, matching the reader's one-byte rewind.
        if(request.isConnectionSetupRequest()) {
            headerBuffer = output.need(5);
            headerBuffer.putCARD16(request.getClientIndex());
            // The cast keeps the low 16 bits; the reader rebuilds the rest from the client's
            // rollover count.
            headerBuffer.putCARD16((short) request.getSequenceNumber());
            headerBuffer.putCARD8asInt(OpCode.CONNECTION_SETUP.ordinal());
            writeConnectionSetupRequestHeader((ConnectionSetupRequestEnvelope) request, output);
        }
        else {
            headerBuffer = output.need(4);
            headerBuffer.putCARD16(request.getClientIndex());
            headerBuffer.putCARD16((short) request.getSequenceNumber());
            writeRequestHeader(request, output);
        }

        // write body
        request.writeBody(output);
    }

    @Override
    public int getEstimatedBytesToFlush() {
        // write puts every byte into output straight away, so nothing is left pending for flush.
        return 0;
    }

    @Override
    public void flush(OutputBuffer<XByteBuffer> output) {
        // no op
    }
}
