/*
 * Wraps a raw 32-byte event in a SendEvent request. The constructor splits the bytes into code,
 * detail, sequence and 28 data bytes, the setters choose the destination window, propagation and
 * event mask, and send assembles them. Defaults are propagation on and the pointer-window
 * destination. The static getEventBytes goes the other way, encoding a RawEvent into a 32-byte
 * array in a chosen byte order.
 */
package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.session.nio.XOutputBuffer;
import com.meldavex.rx.session.nio.XResponseWriter;
import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.datatypes.SETofEVENTBuilder;
import com.meldavex.rx.xprotocol.envelope.XResponseEnvelope;
import com.meldavex.rx.xprotocol.factory.event.XEventVector;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofEVENT;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWindowEventDestination;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.clientconnector.request.RawSendEventRequest;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.protocol.Event;

import java.nio.ByteOrder;
import java.util.Set;

public class SendEventBuilder extends BuilderBase {

    private final SETofEVENTBuilder eventBuilder = new SETofEVENTBuilder();
    private int propagate;
    private RawWINDOW destination;
    private final int eventCode;
    private final int eventDetail;
    private final int eventSequence;
    private final byte[] eventData;

    public SendEventBuilder(final XServerClient client, final byte[] rawEventBytes) {
        super(client);
        propagate = XBoolean.True.ordinal();
        destination = new RawWINDOW(RawWindowEventDestination.POINTERWINDOW.ordinal());

        eventCode = Mask.BYTE_MASK & rawEventBytes[0];
        eventDetail = Mask.BYTE_MASK & rawEventBytes[1];
        // Bytes 2 and 3 are read in the client's byte order: with 0x01 and 0x02 there, big-endian
        // gives 0x0102 and little-endian gives 0x0201. Fewer than four input bytes throws
        // ArrayIndexOutOfBoundsException.
        eventSequence = (client.getByteOrder() == ByteOrder.BIG_ENDIAN) ? (((Mask.BYTE_MASK & rawEventBytes[2]) << 8) | (Mask.BYTE_MASK & rawEventBytes[3]))
                : (((Mask.BYTE_MASK & rawEventBytes[3]) << 8) | (Mask.BYTE_MASK & rawEventBytes[2]));

        eventData = new byte[28];
        // At most 28 bytes after the header are copied; shorter input leaves the tail zero and
        // longer input is cut, so a 10-byte event yields 6 copied bytes.
        System.arraycopy(rawEventBytes, 4, eventData, 0, Math.min(eventData.length, rawEventBytes.length - 4));
    }

    public SendEventBuilder setExposure() {
        eventBuilder.setExposure();
        return this;
    }

    public SendEventBuilder setDestination(final int windowID) {
        destination = new RawWINDOW(windowID);
        return this;
    }

    public SendEventBuilder setStructureNotify() {
        eventBuilder.setStructureNotify();
        return this;
    }

    public SendEventBuilder setPropagate(final boolean aPropagateFlag) {
        propagate = aPropagateFlag ? XBoolean.True.ordinal() : XBoolean.False.ordinal();
        return this;
    }

    public SendEventBuilder setEvents(final Set<Event> events) {
        eventBuilder.setEvents(events);
        return this;
    }

    public void send() {
        // The event mask is taken from eventBuilder's state only at send time, after all setter
        // calls.
        final RawSETofEVENT events = new RawSETofEVENT(eventBuilder.build());
        final RawSendEventRequest request = new RawSendEventRequest(client.getClientIndex(), client.getNextSequenceNumber(), propagate,
                destination, events, eventCode, eventDetail, eventSequence, eventData);
        client.sendRequest(request);
    }

    /**
     * Transforms an event into a byte blob
     *
     * @param event The event to transform
     * @param order The byte order to use
     * @return The resulting byte array
     */
    public static byte[] getEventBytes(final RawEvent event, final ByteOrder order) {
        final XOutputBuffer output = new XOutputBuffer();
        try {
            // The order is set before any write so that header and body both use it.
            output.order(order);
            final XResponseEnvelope envelope = XEventVector.getDefault().createEnvelope(-1, event);
            final XResponseWriter writer = new XResponseWriter();

            // The writer puts the header first, then the body follows; the first 32 bytes of the
            // buffer are then copied out as the event.
            writer.write(envelope, output);
            envelope.writeBody(output);

            final byte[] buffer = new byte[32];
            output.get(buffer);
            return buffer;
        } finally {
            // Clearing in finally runs whether the copy succeeds or throws.
            output.clear();
        }
    }
}
