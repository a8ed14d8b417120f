package com.meldavex.rx.xprotocol;

import com.meldavex.rx.compressor.jdxpc.CompressionUtility;
import com.meldavex.rx.compressor.jdxpc.EncodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.reply.randr.RRGetCrtcTransformReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.ResourceIDRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.SetXClipboardDataRequestEnvelope_4_1_61;
import com.meldavex.rx.xprotocol.envelope.request.xkeyboard.XkbGetGeometryRequestEnvelope;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_DRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_Resource;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.reply.randr.RawRRGetCrtcTransformReply;
import com.meldavex.rx.xserver.clientconnector.reply.xge.RawGEQueryVersionReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.IRawGLRenderCmd;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ProgramLocalParameter4dvARB;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexImage2D;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexImage3D;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib1dv;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawResourceIDRequest;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawSetXClipboardDataRequest_4_1_61;
import com.meldavex.rx.xserver.ddx.javami.BufferedImageType;
import com.meldavex.rx.xserver.dix.Visual;
import com.meldavex.rx.xserver.dix.structures.VisualClass;
import com.meldavex.rx.xserver.dix.structures.VisualID;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.io.InvalidClassException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Pseudo requests carry some fields as serialized Java objects: they are read back only as the
 * types their writer puts there. A RandR GetCrtcTransform reply and an XKB GetGeometry request are
 * forwarded whole; a Generic Event QueryVersion reply is traced under its own request. GLX render
 * commands are read in the field order of the GLX protocol and written back unchanged.
 */
class PseudoRequestAndRandRReplyTest {

    @Test
    void resourceIdVisualsAreReadOnlyAsVisuals() throws Exception {
        final Visual[] visuals = {new Visual(VisualClass.TrueColor, 24, BufferedImageType.INT_RGB, new VisualID(0x21))};
        final RawResourceIDRequest request = new RawResourceIDRequest(visuals, 0,
                new RawGLX_Resource(1, 6, "Window", new RawDRAWABLE(0x200001)), new RawGLX_DRAWABLE(0x200002));

        assertArrayEquals(visuals, resourceIdBody(request, CompressionUtility.serialize(visuals, false).getBuf(), false).visualsToAdd);
        final RuntimeException list = assertThrows(RuntimeException.class,
                () -> resourceIdBody(request, CompressionUtility.serialize(new ArrayList<>(List.of(1)), false).getBuf(), false));
        assertInstanceOf(InvalidClassException.class, list.getCause());
        // A visuals length of 0xFFFFFFFF, more than the request holds.
        assertThrows(BufferUnderflowException.class,
                () -> resourceIdBody(request, CompressionUtility.serialize(visuals, false).getBuf(), true));
    }

    @Test
    void clipboardRequestBodyIsReadOnlyAsAString() throws Exception {
        assertEquals("text", clipboardBody(CompressionUtility.serialize("text", false).getBuf()).clipboardString);
        final RuntimeException number = assertThrows(RuntimeException.class,
                () -> clipboardBody(CompressionUtility.serialize(1, false).getBuf()));
        assertInstanceOf(InvalidClassException.class, number.getCause());
    }

    @Test
    void decodedClipboardRequestIsReadOnlyAsAString() {
        assertEquals("text", decodedClipboard(CompressionUtility.serialize("text", false).getBuf()).clipboardString);
        final RuntimeException number = assertThrows(RuntimeException.class,
                () -> decodedClipboard(CompressionUtility.serialize(1, false).getBuf()));
        assertInstanceOf(InvalidClassException.class, number.getCause());
    }

    /**
     * A CRTC scaled by 2 with the bilinear filter: read from the server, sent over the compressed
     * link and written to the client, the reply keeps its transforms, flag and filter names.
     */
    @Test
    void forwardedCrtcTransformReplyKeepsItsBody() {
        final ByteBuffer body = ByteBuffer.allocate(104).order(ByteOrder.LITTLE_ENDIAN);
        putScale2(body).put((byte) 1).put(new byte[3]);
        putScale2(body).put(new byte[4]);
        body.putShort((short) 8).putShort((short) 0).putShort((short) 8).putShort((short) 0);
        body.put("bilinear".getBytes(StandardCharsets.US_ASCII)).put("bilinear".getBytes(StandardCharsets.US_ASCII));
        final byte[] sent = body.array().clone();
        body.flip();

        final RRGetCrtcTransformReplyEnvelope read = (RRGetCrtcTransformReplyEnvelope) RRGetCrtcTransformReplyEnvelope.factory
                .readBody(0, 1, (byte) 0, 5, (104 - 24) / 4, new XByteBuffer(body));
        final SequenceNumberQueueEntry entry = new SequenceNumberQueueEntry(5, OpCode.RANDR, RandROpCode.RRGetCrtcTransform);
        final ForwarderClientState client = new ForwarderClientState(1);
        final XEncodeBuffer encoded = new XEncodeBuffer();
        read.encode(entry, client, encoded);
        final RRGetCrtcTransformReplyEnvelope forwarded = (RRGetCrtcTransformReplyEnvelope) RRGetCrtcTransformReplyEnvelope.factory
                .decode(0, entry, client, new XDecodeBuffer(encoded.getData(), EncodeBuffer.PREFIX_SIZE, encoded.getData().length));

        assertEquals(8 + 104, forwarded.getSize());
        final XByteBuffer output = new XByteBuffer(forwarded.getSize() - 8);
        output.order(ByteOrder.LITTLE_ENDIAN);
        RRGetCrtcTransformReplyEnvelope.writeBody((RawRRGetCrtcTransformReply) forwarded.getResponse(), output);
        output.flip();
        final byte[] written = new byte[output.remaining()];
        output.get(written);
        assertArrayEquals(sent, written);
    }

    /** glTexImage2D of one texel packed as GL_UNSIGNED_INT_10F_11F_11F_REV into a GL_R11F_G11F_B10F texture. */
    @Test
    void texImage2DOfAPackedFloatTexelKeepsItsPixels() throws Exception {
        // The pixel store header (flags, row length, skipped rows and pixels, alignment), then target,
        // level, internal format, width, height, border, format and type.
        final ByteBuffer command = renderCommand(60, 110).putInt(0).putInt(0).putInt(0).putInt(0).putInt(4);
        command.putInt(0x0DE1).putInt(0).putInt(0x8C3A).putInt(1).putInt(1).putInt(0).putInt(0x1907).putInt(0x8C3B);
        final RawGLrop_TexImage2D read = (RawGLrop_TexImage2D) renderRoundTrip(command.putInt(0x12345678));
        assertArrayEquals(new int[] {0x12345678}, (int[]) read.pixels);
    }

    /** glTexImage3D of one texel packed as GL_UNSIGNED_INT_5_9_9_9_REV into a GL_RGB9_E5 texture. */
    @Test
    void texImage3DOfASharedExponentTexelKeepsItsPixels() throws Exception {
        // The pixel store header: flags, row length, image height and depth, skipped rows, images,
        // volumes and pixels, alignment.
        final ByteBuffer command = renderCommand(88, 4114).putInt(0).putInt(0).putInt(0).putInt(0).putInt(0).putInt(0).putInt(0);
        command.putInt(0).putInt(4);
        // Target, level, internal format, width, height, depth, size4d, border, format, type, nullImage.
        command.putInt(0x806F).putInt(0).putInt(0x8C3D).putInt(1).putInt(1).putInt(1).putInt(0).putInt(0);
        command.putInt(0x1907).putInt(0x8C3E).putInt(0);
        final RawGLrop_TexImage3D read = (RawGLrop_TexImage3D) renderRoundTrip(command.putInt(0x12345678));
        assertArrayEquals(new int[] {0x12345678}, (int[]) read.pixels);
    }

    /** glVertexAttrib1dvARB: the attribute index comes before the value. */
    @Test
    void vertexAttrib1dvTakesItsIndexBeforeItsValue() throws Exception {
        final RawGLrop_VertexAttrib1dv read = (RawGLrop_VertexAttrib1dv) renderRoundTrip(
                renderCommand(16, 4197).putInt(3).putDouble(0.5));
        assertEquals(3, read.index);
        assertEquals(0.5, read.v);
    }

    /** glProgramLocalParameter4dvARB: target and index come before the four values. */
    @Test
    void programLocalParameter4dvTakesTargetAndIndexBeforeItsValues() throws Exception {
        final ByteBuffer command = renderCommand(44, 4216).putInt(0x8620).putInt(2);
        final RawGLrop_ProgramLocalParameter4dvARB read = (RawGLrop_ProgramLocalParameter4dvARB) renderRoundTrip(
                command.putDouble(1).putDouble(2).putDouble(3).putDouble(4));
        assertEquals(0x8620, read.target);
        assertEquals(2, read.index);
        assertArrayEquals(new double[] {1, 2, 3, 4}, read.params);
    }

    /** A little-endian GLX render command of the given length and opcode, its header written. */
    private static ByteBuffer renderCommand(final int length, final int opcode) {
        return ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN).putShort((short) length).putShort((short) opcode);
    }

    /** Reads the command as a GLX Render request body holds it and writes it back: the bytes must not change. */
    private static IRawGLRenderCmd renderRoundTrip(final ByteBuffer command) throws Exception {
        final byte[] sent = command.array().clone();
        command.flip();
        final IRawGLRenderCmd[] read = new XByteBuffer(command).getGlxRenderCmds(sent.length);
        assertEquals(1, read.length);
        final XByteBuffer output = new XByteBuffer(sent.length);
        output.order(ByteOrder.LITTLE_ENDIAN);
        output.putGlxRenderCmds(read);
        output.flip();
        final byte[] written = new byte[output.remaining()];
        output.get(written);
        assertArrayEquals(sent, written);
        return read[0];
    }

    /**
     * A GetGeometry request naming a geometry: read from the client, sent over the compressed link
     * and written to the server, the request keeps the name.
     */
    @Test
    void forwardedXkbGetGeometryRequestKeepsItsName() throws Exception {
        final ByteBuffer body = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        body.putShort((short) 0x100).putShort((short) 0).putInt(300);
        final byte[] sent = body.array().clone();
        body.flip();

        final XkbGetGeometryRequestEnvelope read = XkbGetGeometryRequestEnvelope.readBody(1, 5, new XByteBuffer(body));
        final SequenceNumberQueueEntry entry = new SequenceNumberQueueEntry(5, OpCode.X_KEYBOARD, XKeyboardOpCode.XkbGetGeometry);
        final ForwarderClientState client = new ForwarderClientState(1);
        final XEncodeBuffer encoded = new XEncodeBuffer();
        read.encode(client, entry, encoded);
        final XkbGetGeometryRequestEnvelope forwarded = XkbGetGeometryRequestEnvelope.decode(5, entry, client,
                new XDecodeBuffer(encoded.getData(), EncodeBuffer.PREFIX_SIZE, encoded.getData().length));

        assertEquals(4 + 8, forwarded.getSize());
        final XByteBuffer output = new XByteBuffer(8);
        output.order(ByteOrder.LITTLE_ENDIAN);
        XkbGetGeometryRequestEnvelope.writeBody(forwarded.getRequest(), output);
        output.flip();
        final byte[] written = new byte[output.remaining()];
        output.get(written);
        assertArrayEquals(sent, written);
    }

    @Test
    void geQueryVersionReplyIsTracedUnderItsOwnRequest() {
        final String trace = new RawGEQueryVersionReply(1, 5, 1, 0).toString();
        assertTrue(trace.contains("(GEQueryVersion)"), trace);
    }

    /** A transform that scales by 2: nine FIXED values of 16.16 bits. */
    private static ByteBuffer putScale2(final ByteBuffer body) {
        return body.putInt(0x20000).putInt(0).putInt(0).putInt(0).putInt(0x20000).putInt(0).putInt(0).putInt(0).putInt(0x10000);
    }

    /** Writes the request with the given serialized visuals and reads the body back. */
    private static RawResourceIDRequest resourceIdBody(final RawResourceIDRequest request, final byte[] visuals,
                                                       final boolean lengthBeyondBody) throws Exception {
        final XByteBuffer buffer = new XByteBuffer(ResourceIDRequestEnvelope.getSize(request, visuals) - 4);
        ResourceIDRequestEnvelope.writeBody(request, buffer, visuals);
        buffer.flip();
        if (lengthBeyondBody) {
            buffer.putCARD32asInt(-1);
            buffer.position(0);
        }
        return ResourceIDRequestEnvelope.readBody(buffer.remaining() / 4 + 1, buffer).getRequest();
    }

    private static RawSetXClipboardDataRequest_4_1_61 clipboardBody(final byte[] clipboard) throws Exception {
        final RawSetXClipboardDataRequest_4_1_61 request = new RawSetXClipboardDataRequest_4_1_61("unused");
        final XByteBuffer buffer = new XByteBuffer(SetXClipboardDataRequestEnvelope_4_1_61.getSize(request, clipboard) - 4);
        SetXClipboardDataRequestEnvelope_4_1_61.writeBody(request, buffer, clipboard);
        buffer.flip();
        return SetXClipboardDataRequestEnvelope_4_1_61.readBody(buffer.remaining() / 4 + 1, buffer).getRequest();
    }

    private static RawSetXClipboardDataRequest_4_1_61 decodedClipboard(final byte[] clipboard) {
        final XEncodeBuffer encoded = new XEncodeBuffer();
        SetXClipboardDataRequestEnvelope_4_1_61.encode(new RawSetXClipboardDataRequest_4_1_61("unused"), null, null, encoded, clipboard);
        final XDecodeBuffer decoded = new XDecodeBuffer(encoded.getData(), EncodeBuffer.PREFIX_SIZE, encoded.getData().length);
        return SetXClipboardDataRequestEnvelope_4_1_61.decode(null, decoded).getRequest();
    }
}
