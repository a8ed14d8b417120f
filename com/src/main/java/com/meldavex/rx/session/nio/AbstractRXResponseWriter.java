/*
 * Writes the header of an outgoing event into the output buffer. It always writes the raw event
 * code. Events with a sequence number then get the detail byte and the low 16 bits of the
 * sequence. Variable-size events other than Generic also get a 32-bit size.
 */
package com.meldavex.rx.session.nio;

import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public abstract class AbstractRXResponseWriter extends AbstractResponseWriter {

    @Override
    protected void writeEventHeader(XEventEnvelope env, OutputBuffer<XByteBuffer> outBuf) {
        RawEvent evt = (RawEvent)env.getResponse();
        // Reserves 8 bytes, enough for the largest header: code, detail, sequence and size.
        XByteBuffer buffer = outBuf.need(8);
        buffer.putCARD8asInt(evt.getRawEventCode());
        if (env.hasSequenceNumber()) {
            buffer.putByte(evt.getDetail());
            // The short cast keeps only the low 16 bits, e.g. sequence 70000 is written as 4464.
            buffer.putCARD16asShort((short)evt.getSequence());
        }
        // Variable-size events other than Generic carry their overall size in the header
        if (env.getFixedSize() == 0 && evt.getEventCode() != EventCode.Generic) {
            buffer.putCARD32asInt(env.getSize());
        }
    }
}
