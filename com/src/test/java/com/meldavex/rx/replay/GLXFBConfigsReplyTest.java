/*
 * Builds little-endian X protocol bodies by hand and reads them with the replay code's envelope
 * and factory methods. The FBConfigs tests lay out a 24-byte header of config count, property
 * count and padding, followed by attribute and value pairs of eight bytes each; fbConfigs makes a
 * one-config reply of that shape. The XInput test checks that reading consumes the whole body and
 * that writing gives the same bytes back. The last test looks up a reply factory by opcodes before
 * reading.
 */
package com.meldavex.rx.replay;

import com.meldavex.rx.replay.aversion2.playback.ResourceMapV2;
import com.meldavex.rx.replay.aversion2.playback.worker.ReplayWorker;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.reply.GLX.GLXGetFBConfigsReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xinput.XInputSendExtensionEventRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xprotocol.factory.reply.XReplyVector;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXGetFBConfigsReply;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetTexParameterivReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

/**
 * Replay's control client reads the playback server's GLX FBConfigs before playing: the reply
 * body is read with the reply length in 4-byte units, as the response reader hands it on.
 */
class GLXFBConfigsReplyTest {
    @Test
    void fbConfigListFillingTheReplyIsRead() {
        final int configs = 2;
        final int properties = 3;
        // Two configs of three properties: 24 header bytes plus 2 * 3 * 8 = 48 bytes of pairs, 72
        // bytes in all.
        final ByteBuffer body = ByteBuffer.allocate(24 + configs * properties * 8).order(ByteOrder.LITTLE_ENDIAN);
        body.putInt(configs).putInt(properties).put(new byte[16]);
        for (int i = 0; i < configs * properties; i++) {
            // Pair i has attribute 0x8000 + i and value i, so each pair's value equals its index.
            body.putInt(0x8000 + i).putInt(i);
        }
        body.flip();
        // The reply length counts only the pairs, in 4-byte units: 48 bytes / 4 = 12 = 2 * 3 * 2.
        final int replyLength = configs * properties * 2;

        final RawGLXGetFBConfigsReply reply = GLXGetFBConfigsReplyEnvelope.readBody(0, 1, 5, replyLength, new XByteBuffer(body))
                .getResponse();
        assertEquals(configs * properties, reply.frameBufferAttributesPairs.length);
        // Index 5 is the last pair; its value 5 shows the list was read to the end of the reply.
        assertEquals(5, reply.frameBufferAttributesPairs[5].value);
    }

    /**
     * An FBConfig with a GLX visual is mapped along with that visual; mapping the FBConfigs that
     * have none leaves its server FBConfig as it is.
     */
    @Test
    void visualFBConfigKeepsItsMapping() {
        // The trace FBConfig 0x21 and the server FBConfig 0x41 both carry a visual.
        final RawGLXGetFBConfigsReply traceFBs = fbConfigs(0x21, 0x22);
        final RawGLXGetFBConfigsReply serverFBs = fbConfigs(0x41, 0x23);
        final ResourceMapV2 resourceMap = new ResourceMapV2();
        resourceMap.map(0x21, 0x41);

        // The call maps the FBConfigs that have no visual, so the existing mapping of 0x21 to 0x41
        // must stay.
        ReplayWorker.mapGLXNonVisualFBs(null, null, resourceMap, traceFBs, serverFBs, 0x20);
        assertEquals(0x41, resourceMap.translate(0x21));
    }

    /**
     * An XInput SendExtensionEvent with one 32-byte event and one event class, as a client sends
     * it and as a recorded client is read and written again: the body is read whole, as the
     * request reader requires, and written back byte for byte.
     */
    @Test
    void sendExtensionEventBodyIsReadWholeAndWrittenBack() throws Exception {
        // 12 header bytes, one 32-byte event and one 4-byte event class make 48 bytes.
        final ByteBuffer body = ByteBuffer.allocate(12 + 32 + 4).order(ByteOrder.LITTLE_ENDIAN);
        // 4 + 1 + 1 + 2 + 1 bytes, plus 3 bytes of padding, fill the 12-byte header.
        body.putInt(0x200003).put((byte) 2).put((byte) 0).putShort((short) 1).put((byte) 1).put(new byte[3]);
        for (int i = 0; i < 8; i++) {
            body.putInt(0x1000 + i);
        }
        body.putInt(0x0205);
        // Copied before flip; the buffer was filled exactly, so the array is the whole 48-byte
        // body.
        final byte[] sent = body.array().clone();
        body.flip();
        final XByteBuffer input = new XByteBuffer(body);

        final XInputSendExtensionEventRequestEnvelope envelope = XInputSendExtensionEventRequestEnvelope.readBody(1, 5, 13, input);
        // Nothing is left, so the reader took both the event and the event class.
        assertEquals(0, input.remaining());

        // getSize counts four bytes more than the body, so this buffer holds exactly the 48 body
        // bytes compared below.
        final XByteBuffer output = new XByteBuffer(envelope.getSize() - 4);
        output.order(ByteOrder.LITTLE_ENDIAN);
        XInputSendExtensionEventRequestEnvelope.writeBody(envelope.getRequest(), output);
        output.flip();
        final byte[] written = new byte[output.remaining()];
        output.get(written);
        assertArrayEquals(sent, written);
    }

    /**
     * A glGetTexParameteriv reply with one value, read with the reply factory that the response
     * reader finds by the request's minor opcode.
     */
    @Test
    void texParameterivReplyIsFoundByItsRequest() {
        final ByteBuffer body = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
        // Two ints, the parameter value 0x2601 and 12 bytes of padding make up the 24-byte body.
        body.putInt(0).putInt(1).putInt(0x2601).put(new byte[12]);
        body.flip();

        final IReplyFactory<?> factory = XReplyVector.getDefault().getFactory(OpCode.GLX, GLXOpCode.X_GLsop_GetTexParameteriv);
        // Null here would mean no factory is registered for that pair of opcodes.
        assertNotNull(factory);
        final RawGLGetTexParameterivReply reply = (RawGLGetTexParameterivReply) factory.readBody(0, 1, (byte) 0, 5, 0, new XByteBuffer(body))
                .getResponse();
        assertEquals(0x2601, reply.single.param);
    }

    /** One FBConfig: its GLX_FBCONFIG_ID and GLX_VISUAL_ID. */
    private static RawGLXGetFBConfigsReply fbConfigs(final int fbConfigID, final int visualID) {
        // One config with two properties: 24 header bytes plus 2 * 8, 40 bytes in all.
        final ByteBuffer body = ByteBuffer.allocate(24 + 2 * 8).order(ByteOrder.LITTLE_ENDIAN);
        body.putInt(1).putInt(2).put(new byte[16]);
        body.putInt(0x8013).putInt(fbConfigID).putInt(0x800B).putInt(visualID);
        body.flip();
        // A length of 4 is the two pairs in 4-byte units: 16 / 4.
        return GLXGetFBConfigsReplyEnvelope.readBody(0, 1, 5, 4, new XByteBuffer(body)).getResponse();
    }
}
