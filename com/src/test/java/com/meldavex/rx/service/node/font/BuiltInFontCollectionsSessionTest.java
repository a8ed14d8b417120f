/*
 * Starts a standalone node and an X session on a free display, with the default font path and the
 * built-in font collections. It then speaks the X protocol to the session over a raw loopback
 * socket: it lists fonts, opens "fixed" and queries it, which needs the font's bitmap data. A
 * second test checks that each built-in font's data can be found by its hash and matches it. A
 * third test runs a scripted font server and checks that a font whose info query fails gets closed
 * on that server. The helpers at the end build little-endian requests and read replies whose
 * lengths are counted in four-byte words.
 */
package com.meldavex.rx.service.node.font;

import com.meldavex.rx.fsprotocol.nio.FontServerClient;
import com.meldavex.rx.fsprotocol.nio.FontServerClientFactory;
import com.meldavex.rx.fsprotocol.nio.FontServerErrorException;
import com.meldavex.rx.identifiable.definition.BuiltInFontEnum;
import com.meldavex.rx.identifiable.definition.BuiltInFontFactory;
import com.meldavex.rx.identifiable.definition.ColorSchemeElement;
import com.meldavex.rx.identifiable.definition.FontCollectionElement;
import com.meldavex.rx.identifiable.definition.FontDataElement;
import com.meldavex.rx.identifiable.definition.FontElement;
import com.meldavex.rx.identifiable.definition.KeyboardMapElement;
import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.identifiable.definition.XDMCPConfigElement;
import com.meldavex.rx.identifiable.definition.XSessionElement;
import com.meldavex.rx.service.node.LocalComponentFactoryImpl;
import com.meldavex.rx.service.node.NodeFactory;
import com.meldavex.rx.service.node.StandaloneNode;
import com.meldavex.rx.service.node.xsession.SessionConfig;
import com.meldavex.rx.session.IFontPathOptions;
import com.meldavex.rx.session.SimpleClientConnectorLocator;
import com.meldavex.rx.session.XSession;
import com.meldavex.rx.session.factory.ClientConnectorFactory;
import com.meldavex.rx.xmanager.DemoLicenseManager;
import com.meldavex.rx.xserver.ddx.javami.SystemMetrics;
import com.meldavex.rx.xserver.ddx.javami.presentation.RootFrameFactoryImpl;
import com.meldavex.rx.xserver.dix.OriginatingDefaults;
import com.meldavex.rx.xserver.dix.font.fpe.bitmap.BitmapFormat;
import com.meldavex.rx.xserver.dix.structures.FontID;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A session started with a new session definition's default font path and the built-in font
 * collections, as X Manager starts one, from the font jars and font-collections.xml that the build
 * makes into the install root (the repository root, where the README starts the programs).
 */
class BuiltInFontCollectionsSessionTest {
    static {
        // Moves user.dir one directory up, to where the class comment places the install root,
        // before any test in the class runs.
        System.setProperty("user.dir", new File(System.getProperty("user.dir")).getAbsoluteFile().getParent());
    }

    @Test
    void sessionListsAndOpensTheBuiltInFonts() throws Exception {
        final DemoLicenseManager licence = DemoLicenseManager.getInstance();
        assertFalse(licence.isTimeLimitedDemo() && licence.isExpired(), "the evaluation period has ended");
        // The display number also sets the TCP port the session listens on, 6000 plus the display.
        final int display = freeDisplay();

        final StandaloneNode node = NodeFactory.startStandaloneNode(new RootFrameFactoryImpl());
        XSession session = null;
        try {
            // The session accepts only local connections and must use exactly this display number.
            final XSessionElement definition = XSessionElement.create(false);
            definition.setDisplayNumber(display);
            definition.setRequireDisplayNumberEnabled(true);
            definition.setRemoteIPAllowed(false);
            final List<FontCollectionElement> collections = BuiltInFontFactory.BUILT_IN_FONT_COLLECTION_ELEMENTS;

            final OriginatingDefaults originatingDefaults = OriginatingDefaults.build(SystemMetrics.create(), definition);
            // Forwards each font path option to the session definition, so the font path follows
            // the definition's settings.
            final IFontPathOptions options = new IFontPathOptions() {
                @Override
                public boolean isTreatFontServerAsInvalidFPE() {
                    return definition.isTreatFontServerAsInvalidFPE();
                }

                @Override
                public boolean isDiscardInvalidFontPath() {
                    return definition.isDiscardInvalidFontPath();
                }

                @Override
                public boolean isSendErrorOnInvalidFontPath() {
                    return definition.isSendErrorOnInvalidFontPath();
                }
            };
            final DomainFontPathElementFactory fontPath = DomainFontPathElementFactory.getInstance(
                    node.getFontCollectionManager(), originatingDefaults.getDefaultFontResolution(), collections,
                    options, definition);
            final RxUserPrincipal user = node.getPrincipal();
            final UUID instanceId = UUID.randomUUID();
            final SessionConfig config = new SessionConfig(user, user, "test", instanceId, definition,
                    ColorSchemeElement.createDefault(), KeyboardMapElement.createDefault(), fontPath,
                    XDMCPConfigElement.createTypeNONE());
            final LocalComponentFactoryImpl componentFactory = new LocalComponentFactoryImpl(node.getLocation(),
                    node.getServerManager(), node.getClientConnectorManager(), definition.getId(), instanceId, user, false);
            session = new XSession(config, originatingDefaults, componentFactory,
                    new SimpleClientConnectorLocator(ClientConnectorFactory.getInstance(componentFactory)));
            // Initialisation and start are called in the order the session is brought up.
            session.initCore();
            session.initEndPoints();
            session.start();

            // Connects to the port that freeDisplay probed; the 30 s read timeout keeps a silent
            // server from hanging the test.
            try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), 6000 + display)) {
                socket.setSoTimeout(30000);
                final OutputStream out = socket.getOutputStream();
                final DataInputStream in = new DataInputStream(socket.getInputStream());
                // Sends the connection setup request in little-endian byte order, the order
                // request() and read() use for everything else.
                out.write(new byte[] {'l', 0, 11, 0, 0, 0, 0, 0, 0, 0, 0, 0});
                final ByteBuffer setup = read(in, 8);
                assertEquals(1, setup.get(0), "connection setup status (1 = Success)");
                // Bytes 6 and 7 of the setup header give the length of the rest of the reply in
                // four-byte words, and all of it is read so the next reply starts on a clean
                // boundary.
                final ByteBuffer body = readBody(in, setup.getShort(6) & 0xFFFF);
                // Takes the resource id base from the setup body and sets its lowest bit, giving
                // an id inside the client's range that is not the base itself.
                final int fontId = body.getInt(4) | 1;

                // The default "fixed" alias of xfonts-base, a 75dpi font and one of the misc fonts.
                assertEquals(Arrays.asList("fixed"), listFonts(out, in, "fixed"));
                assertFalse(listFonts(out, in, "-adobe-courier-medium-r-normal--12-*-75-75-*-iso8859-1").isEmpty());
                // The default font path must yield more than 600 names for the wildcard pattern.
                assertTrue(listFonts(out, in, "*").size() > 600, "fonts of the default font path");

                // OpenFont "fixed", then QueryFont: its reply needs the font's bits.
                out.write(request(45, 3 + 2, ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
                        .putInt(fontId).putShort((short) 5).putShort((short) 0).put("fixed".getBytes(StandardCharsets.ISO_8859_1))
                        .array()));
                // Follows the five-word OpenFont just written: four header bytes, the font id, the
                // name length 5, two unused bytes, then "fixed" padded to 8 bytes. OpenFont has no
                // reply, so the first reply read is QueryFont's.
                out.write(request(47, 2, ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(fontId).array()));
                final ByteBuffer reply = read(in, 32);
                // A first byte of 0 would be an X error, whose code is then put in the message.
                assertEquals(1, reply.get(0), "QueryFont reply (0 = error " + reply.get(1) + ")");
                // Reads the rest of the reply, whose length in words is at offset 4, to show that
                // all of it arrives.
                readBody(in, reply.getInt(4));
            }
        } finally {
            // session is null if setup failed before XSession was built; the node is always shut
            // down.
            if (session != null) {
                session.shutdown();
            }
            node.shutdown();
        }
    }

    @Test
    void builtInCollectionsFileFindsEachFontsBitsInItsJar() throws Exception {
        final FontCollectionElement misc = BuiltInFontCollections.getFontCollectionElement(BuiltInFontEnum.MISC.getUuid());
        assertNotNull(misc, "misc in font-collections.xml");
        final List<FontElement> fonts = new ArrayList<>(misc.getDatabaseConfig().getFonts());
        assertFalse(fonts.isEmpty());
        // Checks the first and last fonts of the collection; with a single font, the same one is
        // checked twice.
        for (FontElement font : Arrays.asList(fonts.get(0), fonts.get(fonts.size() - 1))) {
            final FontDataElement data = BuiltInFontCollections.getFontDataElement(font.getHash());
            assertNotNull(data, font.getName());
            // Recomputes the hash from the loaded bits, which shows the data found under the hash
            // is that font's.
            assertArrayEquals(font.getHash(), FontDataElement.getHash(data.getBits()), font.getName());
        }
    }

    @Test
    void fontServerFontThatFailsToLoadIsClosedAgain() throws Exception {
        // Backlog 1 is enough, because only the one client under test connects.
        try (ServerSocket fontServer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // A font server that opens the font, answers its QueryXInfo with a Font error, then
            // reports the next request other than NoOp.
            final CompletableFuture<Integer> nextRequest = CompletableFuture.supplyAsync(() -> {
                try (Socket socket = fontServer.accept()) {
                    socket.setSoTimeout(10000);
                    final DataInputStream in = new DataInputStream(socket.getInputStream());
                    final OutputStream out = socket.getOutputStream();
                    // Reads the 8-byte connection setup and takes the byte order from its first
                    // byte, which the replies then use.
                    final ByteOrder order = read(in, 8).get(0) == 'l' ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN;
                    // Success, version 2, then 3 quads: maximum request length, empty vendor, release.
                    out.write(ByteBuffer.allocate(24).order(order).putShort((short) 0).putShort((short) 2)
                            .put(new byte[8]).putInt(3).putShort((short) 0x1000).putShort((short) 0).putInt(1).array());
                    // sequence counts the requests read, starting at 1, and each reply echoes it
                    // in its sequence field.
                    for (int sequence = 1; ; sequence++) {
                        final ByteBuffer header = read(in, 4).order(order);
                        // The length at offset 2 counts four-byte units including the 4-byte
                        // header, so length 3 leaves 8 body bytes to read.
                        final ByteBuffer body = read(in, (header.getShort(2) & 0xFFFF) * 4 - 4).order(order);
                        if (header.get(0) == 15) { // OpenBitmapFont: not open under another id
                            out.write(ByteBuffer.allocate(16).order(order).put((byte) 0).put((byte) 0)
                                    .putShort((short) sequence).putInt(4).putInt(0).putInt(0).array());
                        } else if (header.get(0) == 16) { // QueryXInfo: Font error
                            // The error reply carries the first int of the QueryXInfo body, so it
                            // names the font the client asked about.
                            out.write(ByteBuffer.allocate(20).order(order).put((byte) 1).put((byte) 2)
                                    .putShort((short) sequence).putInt(5).putInt(0).put((byte) 16).put(new byte[3])
                                    .putInt(body.getInt(0)).array());
                        } else if (header.get(0) != 0) {
                            // Returns the opcode of the first request other than OpenBitmapFont,
                            // QueryXInfo and 0, which ends the server.
                            return (int) header.get(0);
                        }
                    }
                } catch (IOException e) {
                    // Any I/O failure, including the 10 s read timeout, completes the future
                    // exceptionally, and the get below then throws.
                    throw new UncheckedIOException(e);
                }
            });
            final FontServerClient client = FontServerClientFactory.getInstance().connect(
                    (InetSocketAddress) fontServer.getLocalSocketAddress());
            try {
                // The Font error from QueryXInfo must reach the caller of openFont as a
                // FontServerErrorException.
                assertThrows(FontServerErrorException.class,
                        () -> client.openFont("fixed", BitmapFormat.fontDefaultFormat(), new FontID(0x200001)));
                // The next request the fake server sees must be opcode 21, the CloseFont that
                // undoes the font opened before the failure.
                assertEquals(21, nextRequest.get(30, TimeUnit.SECONDS), "CloseFont of the font opened on the font server");
            } finally {
                client.close();
            }
        }
    }

    private static List<String> listFonts(OutputStream out, DataInputStream in, String pattern) throws IOException {
        final byte[] name = pattern.getBytes(StandardCharsets.ISO_8859_1);
        // Four bytes of max-names and pattern length, then the pattern padded to whole words;
        // "fixed" takes 4 + 8 = 12 bytes, so the request is 1 + 3 = 4 words.
        final ByteBuffer data = ByteBuffer.allocate(4 + pad(name.length)).order(ByteOrder.LITTLE_ENDIAN);
        // 0xFFFF asks for as many matching names as the server has.
        data.putShort((short) 0xFFFF).putShort((short) name.length).put(name);
        out.write(request(49, 1 + data.capacity() / 4, data.array()));
        final ByteBuffer reply = read(in, 32);
        assertEquals(1, reply.get(0), "ListFonts reply");
        // The number of names is at offset 8; the names themselves follow in a body whose length
        // in words is at offset 4.
        final int count = reply.getShort(8) & 0xFFFF;
        final ByteBuffer names = readBody(in, reply.getInt(4));
        final List<String> result = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Each name is a length byte followed by that many Latin-1 bytes; any padding after
            // the last name is never read.
            final byte[] bytes = new byte[names.get() & 0xFF];
            names.get(bytes);
            result.add(new String(bytes, StandardCharsets.ISO_8859_1));
        }
        return result;
    }

    private static byte[] request(int opcode, int length, byte[] data) {
        // Writes opcode, a zero byte and the length in words, then copies at most length*4-4 bytes
        // of data; any remaining bytes stay zero as padding.
        return ByteBuffer.allocate(length * 4).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) opcode).put((byte) 0).putShort((short) length).put(data, 0, Math.min(data.length, length * 4 - 4))
                .array();
    }

    private static int pad(int n) {
        // Rounds up to a multiple of 4: 5 gives 8, 8 stays 8, 0 stays 0.
        return (n + 3) & ~3;
    }

    private static ByteBuffer read(DataInputStream in, int n) throws IOException {
        final byte[] bytes = new byte[n];
        // readFully blocks until all n bytes arrive and throws EOFException if the stream ends
        // first.
        in.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static ByteBuffer readBody(DataInputStream in, int words) throws IOException {
        return read(in, words * 4);
    }

    private static int freeDisplay() throws IOException {
        // Probes displays 20 to 63 by binding port 6000 plus the display on loopback; the probe is
        // closed again so the session can bind the port.
        for (int display = 20; display < 64; display++) {
            try (ServerSocket probe = new ServerSocket(6000 + display, 1, InetAddress.getLoopbackAddress())) {
                return display;
            } catch (IOException inUse) {
                // try the next display
            }
        }
        throw new IOException("no free X display between :20 and :63");
    }
}
