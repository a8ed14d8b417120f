package com.meldavex.rx.xprotocol;

import com.meldavex.rx.compressor.jdxpc.CompressionUtility;
import com.meldavex.rx.compressor.jdxpc.EncodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.ResourceIDRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.SetXClipboardDataRequestEnvelope_4_1_61;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_DRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_Resource;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawResourceIDRequest;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawSetXClipboardDataRequest_4_1_61;
import com.meldavex.rx.xserver.ddx.javami.BufferedImageType;
import com.meldavex.rx.xserver.dix.Visual;
import com.meldavex.rx.xserver.dix.structures.VisualClass;
import com.meldavex.rx.xserver.dix.structures.VisualID;

import java.io.InvalidClassException;
import java.nio.BufferUnderflowException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * Pseudo requests carry some fields as serialized Java objects: they are read back only as the
 * types their writer puts there.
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
