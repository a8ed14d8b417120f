/*
 * Serialises request envelopes into an output buffer: a header chosen by the kind of request, then
 * the envelope's own body.
 */
package com.meldavex.rx.session.nio;

import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.XWriter;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.ConnectionSetupRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.XRequestVector;
import com.meldavex.rx.xserver.protocol.extensionmap.IExtensionMap;

public final class XRequestWriter extends AbstractRequestWriter implements XWriter<XRequestEnvelope>
{
    public XRequestWriter()
    {
        // Uses the extension map of the default request vector.
        super(XRequestVector.getDefault().getExtensionMap());
    }

    public XRequestWriter(IExtensionMap extensionMap)
    {
        super(extensionMap);
    }

    @Override
    public void write(XRequestEnvelope envelope, OutputBuffer<XByteBuffer> output)
    {
        if (envelope.isConnectionSetupRequest()) {
            // The cast holds because isConnectionSetupRequest was checked; setup requests get
            // their own header writer instead of the normal request header.
            writeConnectionSetupRequestHeader((ConnectionSetupRequestEnvelope) envelope, output);
        }
        else {
            writeRequestHeader(envelope, output);
        }
        envelope.writeBody(output);
    }

    @Override
    public int getEstimatedBytesToFlush()
    {
        // Nothing is held back between writes, so nothing is ever pending and flush does nothing.
        return 0;
    }

    @Override
    public void flush(OutputBuffer<XByteBuffer> output)
    {
    }
}
