/*
 * Runs one scenario twice, with compression on and then off. A session-side RequestSender writes a
 * PutImage and then a GetInputFocus into one output buffer. The bytes are copied into an input
 * buffer, and a copy-side RequestReceiver reads them back. Each side has its own
 * ForwarderClientStateManager, built fresh on every pass, so no state carries over between modes.
 * The checks are that writing leaves the shared image's position alone, that the image arrives
 * byte for byte, and that the second request is read from the right place with its own client
 * index.
 */
package com.meldavex.rx.session.forwarder;

import com.meldavex.rx.session.compressor.RequestDecoder;
import com.meldavex.rx.session.compressor.RequestEncoder;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.session.nio.XInputBuffer;
import com.meldavex.rx.session.nio.XOutputBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GetInputFocusRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.PutImageRequestEnvelope;
import com.meldavex.rx.xserver.clientconnector.request.RawPutImageRequest;

import java.nio.ByteBuffer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * In a shared session one PutImage from a client goes to the session's own server and to the
 * copied server of each joined user. Forwarding it to a copy, compressed or not, must leave the
 * image as the other readers see it, and the forwarded stream must stay in step for the requests
 * that follow, among them those of a client that connected after the join.
 */
class ForwardedPutImageTest {
    private static final Logger logger = LogManager.getLogger();

    @Test
    void putImageForwardedToCopiedServerLeavesImageAndStreamInStep() throws Exception {
        for (final boolean compress : new boolean[] {true, false}) {
            // Writer and reader keep separate state managers, as the two ends of a forwarded
            // stream do.
            final ForwarderClientStateManager sessionSide = new ForwarderClientStateManager(null, logger, compress, 80);
            final ForwarderClientStateManager copySide = new ForwarderClientStateManager(null, logger, compress, 80);
            final XWriter<XRequestEnvelope> writer = new RequestSender(sessionSide,
                    compress ? new RequestEncoder(sessionSide, logger) : new ForwardedRequestWriter(sessionSide), logger);
            final XReader<XRequestEnvelope> reader = new RequestReceiver(copySide,
                    compress ? new RequestDecoder(copySide, logger) : new ForwardedRequestReader(copySide, logger), logger);

            // A 4x2 ZPixmap of depth 24, read from a client as a session that is not fault
            // tolerant reads it: into a pooled buffer shared by every server it goes to.
            final byte[] image = new byte[32];
            for (int i = 0; i < image.length; i++) {
                // Distinct byte values (3, 10, 17, ...), so a shifted or reordered image would not
                // compare equal.
                image[i] = (byte) (i * 7 + 3);
            }
            final ByteBuffer body = ByteBuffer.allocate(20 + image.length);
            // Drawable, gc, width 4, height 2, dst-x 1, dst-y 1, left-pad 0, depth 24, two pad
            // bytes, then 4 x 2 pixels of 4 bytes, which is 32 image bytes.
            body.putInt(0x400005).putInt(0x400006).putShort((short) 4).putShort((short) 2)
                .putShort((short) 1).putShort((short) 1).put((byte) 0).put((byte) 24).putShort((short) 0).put(image);
            body.flip();
            // Length in 4-byte units includes the 4-byte request header: 6 + 32 / 4 = 14 units,
            // i.e. 4 + 20 fixed bytes plus 32 image bytes.
            final PutImageRequestEnvelope putImage = PutImageRequestEnvelope.readBody(3, 7, (byte) 2,
                    6 + image.length / 4, new XByteBuffer(body), false);
            // The slice that every server reads; its position stands for another server's progress
            // and must be unchanged after forwarding.
            final ByteBuffer shared = putImage.getRequest().getSlice();
            // The session's own server is half way through the same image.
            shared.position(16);

            final XOutputBuffer output = new XOutputBuffer();
            writer.write(putImage, output);
            writer.write(GetInputFocusRequestEnvelope.create(9, 1), output);
            writer.flush(output);
            assertEquals(16, shared.position(), "forwarding moved the image's shared position (compress=" + compress + ")");

            // Both written requests are moved into a fresh input buffer, which is flipped for
            // reading.
            final byte[] sent = new byte[output.getSize()];
            output.get(sent);
            final XInputBuffer input = new XInputBuffer();
            input.put(sent);
            input.flip();

            final XRequestEnvelope first = reader.read(input);
            // The envelope carries the client index given to readBody above.
            assertEquals(3, first.getClientIndex());
            final RawPutImageRequest received = (RawPutImageRequest) first.getRequest();
            final byte[] receivedImage = new byte[received.bufLength()];
            // Reads through a duplicate from position 0, so the check neither depends on nor moves
            // the slice's own position.
            final ByteBuffer view = received.getSlice().duplicate();
            view.position(0);
            view.get(receivedImage);
            assertArrayEquals(image, receivedImage, "image (compress=" + compress + ")");
            final XRequestEnvelope second = reader.read(input);
            assertEquals(9, second.getClientIndex(), "client connected after the join (compress=" + compress + ")");
            assertEquals(GetInputFocusRequestEnvelope.class, second.getClass());
        }
    }
}
