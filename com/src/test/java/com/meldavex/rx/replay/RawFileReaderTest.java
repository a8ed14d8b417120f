/*
 * Builds a raw capture by hand with RawFileWriter, converts it with RawFileReader.process into a
 * trace file, and reads that file back through RecordedTrace to check what Replay sees. Each
 * capture is written in the same order: vendor and release first, then atom definitions closed by
 * writeEndOfAtomDefinitions, then a registered client whose setup and InternAtom exchange are
 * dumped as raw X11 bytes, and finally the client is unregistered before the writer is closed. The
 * private helpers build these messages little-endian, which matches the byte-order mark in the
 * setup request.
 */
package com.meldavex.rx.replay;

import com.meldavex.rx.replay.aversion2.tracefile.packet.BasePacket;
import com.meldavex.rx.replay.aversion2.tracefile.packet.EnvironmentValuePacket;
import com.meldavex.rx.xscope.BareAtomFactory;
import com.meldavex.rx.xscope.RawFileReader;
import com.meldavex.rx.xscope.RawFileWriter;
import com.meldavex.rx.xserver.clientconnector.request.RawInternAtomRequest;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawFlushClientOutputRequest;
import com.meldavex.rx.xserver.trace.EnvironmentValueType;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

/**
 * XScope's capture of one client, written with XScope's RawFileWriter, turned into a trace file by
 * RawFileReader and read back by Replay's reader. The vendor name's length is not a multiple of
 * four, so the capture's header carries padding.
 */
class RawFileReaderTest {
    /**
     * Every dumped block belongs to this connection number, because dump always passes it.
     */
    private static final int CLIENT = 1;

    @Test
    void rawCaptureBecomesReadableTrace(@TempDir final Path dir) throws Exception {
        final File raw = dir.resolve("capture.raw").toFile();
        final File trace = dir.resolve("capture.trace").toFile();

        // The clock starts before the capture is written, so the measured span covers both writing
        // and conversion, and the trace's total time must fit inside it.
        final long start = System.nanoTime();
        final RawFileWriter writer = new RawFileWriter(raw);
        // This release number must come back as the trace's ProgramVersion value, which the loop
        // at the end looks for.
        writer.writeVendorAndRelease("Test Vendor", 12101007);
        final BareAtomFactory atoms = BareAtomFactory.create();
        writer.writeAtomDefinition(atoms.createAtom("PRIMARY"));
        writer.writeAtomDefinition(atoms.createAtom("SECONDARY"));
        writer.writeEndOfAtomDefinitions();
        writer.registerNewClient(CLIENT);
        // X11 connection setup request of a fixed 12 bytes: 'l' selects little-endian byte order,
        // the protocol version is 11.0, and both authorization lengths are zero.
        dump(writer, true, new byte[] {'l', 0, 11, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        dump(writer, false, setupReply());
        dump(writer, true, internAtom("REPLAY_TEST"));
        dump(writer, false, internAtomReply());
        writer.unregisterClient(CLIENT);
        writer.close();

        // Conversion runs only after close, so the reader sees a complete capture.
        new RawFileReader(raw, trace).process();
        final long recording = System.nanoTime() - start;

        final RecordedTrace read = new RecordedTrace(trace);
        read.assertReadAsRecorded(recording);
        final List<RawInternAtomRequest> internAtoms = read.requests(RawInternAtomRequest.class);
        assertEquals(1, internAtoms.size(), "InternAtom requests");
        assertEquals("REPLAY_TEST", internAtoms.get(0).value);
        assertFalse(read.requests(RawFlushClientOutputRequest.class).isEmpty(), "the capture's output flushes");
        // The value stays null when no ProgramVersion packet exists, which makes the final
        // assertion fail; if there are several, the last one wins.
        String release = null;
        for (BasePacket packet : read.packets) {
            if (packet instanceof EnvironmentValuePacket
                    && ((EnvironmentValuePacket) packet).environmentValueType == EnvironmentValueType.ProgramVersion) {
                release = ((EnvironmentValuePacket) packet).value;
            }
        }
        assertEquals("12101007", release, "the captured server's release");
    }

    /** A ClientGone block for a connection with no NewClient block before it does not end the conversion. */
    @Test
    void clientGoneOfUnknownConnectionIsPassedOver(@TempDir final Path dir) throws Exception {
        final File raw = dir.resolve("capture.raw").toFile();
        final File trace = dir.resolve("capture.trace").toFile();

        final RawFileWriter writer = new RawFileWriter(raw);
        writer.writeVendorAndRelease("Test Vendor", 12101007);
        // No atom definitions are written here, only the marker that ends them.
        writer.writeEndOfAtomDefinitions();
        writer.registerNewClient(CLIENT);
        dump(writer, true, new byte[] {'l', 0, 11, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        dump(writer, false, setupReply());
        // Client 2 was never registered, and the InternAtom exchange dumped after this block must
        // still be converted.
        writer.unregisterClient(CLIENT + 1);
        dump(writer, true, internAtom("REPLAY_TEST"));
        dump(writer, false, internAtomReply());
        writer.unregisterClient(CLIENT);
        writer.close();

        new RawFileReader(raw, trace).process();

        final List<RawInternAtomRequest> internAtoms = new RecordedTrace(trace).requests(RawInternAtomRequest.class);
        assertEquals(1, internAtoms.size(), "InternAtom requests after the unknown connection's ClientGone");
    }

    /**
     * fromClient gives the direction: true for bytes the client sends and false for the server's
     * replies, as the calls above use it.
     */
    private static void dump(final RawFileWriter writer, final boolean fromClient, final byte[] data) {
        writer.dumpRawData(CLIENT, fromClient, data.length, data);
    }

    /** A successful little-endian setup reply: one 24-bit TrueColor screen of 640x480. */
    private static byte[] setupReply() {
        final byte[] vendor = "Test".getBytes(StandardCharsets.ISO_8859_1);
        // The capacity adds up an 8-byte header, a 32-byte fixed part, the vendor, one 8-byte
        // pixmap format, a 40-byte screen, one 8-byte depth and one 24-byte visual:
        // 8+32+4+8+40+8+24 = 124. "Test" is four bytes long, so the vendor needs no padding.
        final ByteBuffer b = ByteBuffer.allocate(8 + 32 + vendor.length + 8 + 40 + 8 + 24).order(ByteOrder.LITTLE_ENDIAN);
        // After status 1 and protocol 11.0, the last header field is the additional length in
        // 4-byte units after the first 8 bytes: (124 - 8) / 4 = 29.
        b.put((byte) 1).put((byte) 0).putShort((short) 11).putShort((short) 0).putShort((short) ((b.capacity() - 8) / 4));
        b.putInt(1).putInt(0x00200000).putInt(0x001FFFFF).putInt(0);
        // These are the vendor length, then the maximum request length.
        b.putShort((short) vendor.length).putShort((short) 0xFFFF);
        // One screen and one pixmap format follow; the remaining bytes give the image byte order,
        // bitmap bit order, scanline unit and pad, and the keycode range 8 to 255.
        b.put((byte) 1).put((byte) 1).put((byte) 0).put((byte) 0).put((byte) 32).put((byte) 32).put((byte) 8).put((byte) 255);
        b.putInt(0).put(vendor);
        // The pixmap format is depth 24, 32 bits per pixel and scanline pad 32, followed by 5
        // bytes of padding that fill the entry to 8 bytes.
        b.put((byte) 24).put((byte) 32).put((byte) 32).put(new byte[5]);
        b.putInt(0x2B).putInt(0x20).putInt(0xFFFFFF).putInt(0).putInt(0);
        // The screen is 640x480 pixels.
        b.putShort((short) 640).putShort((short) 480).putShort((short) 170).putShort((short) 127);
        // The root is depth 24 with one allowed depth, which the next line describes.
        b.putShort((short) 1).putShort((short) 1).putInt(0x21).put((byte) 0).put((byte) 0).put((byte) 24).put((byte) 1);
        b.put((byte) 24).put((byte) 0).putShort((short) 1).putInt(0);
        // The single visual is class 4 (TrueColor) with 8 bits per RGB, 256 colormap entries, and
        // separate red, green and blue masks.
        b.putInt(0x21).put((byte) 4).put((byte) 8).putShort((short) 256).putInt(0xFF0000).putInt(0xFF00).putInt(0xFF).putInt(0);
        return b.array();
    }

    private static byte[] internAtom(final String name) {
        final byte[] bytes = name.getBytes(StandardCharsets.ISO_8859_1);
        // The request length is counted in 4-byte words: 2 header words plus the name rounded up.
        // For "REPLAY_TEST", 11 bytes round up to 3 words, giving 5 words or 20 bytes, and the one
        // padding byte stays zero from allocate.
        final int words = 2 + (bytes.length + 3) / 4;
        final ByteBuffer b = ByteBuffer.allocate(words * 4).order(ByteOrder.LITTLE_ENDIAN);
        // The fields are opcode 16 with only-if-exists 0, the length in words, the name length and
        // two unused bytes, followed by the name.
        b.put((byte) 16).put((byte) 0).putShort((short) words).putShort((short) bytes.length).putShort((short) 0).put(bytes);
        return b.array();
    }

    private static byte[] internAtomReply() {
        final ByteBuffer b = ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN);
        // Reply code 1, sequence number 1 to match the first request after setup, reply length 0
        // and atom 300; the rest of the 32 bytes stays zero.
        b.put((byte) 1).put((byte) 0).putShort((short) 1).putInt(0).putInt(300);
        return b.array();
    }
}
