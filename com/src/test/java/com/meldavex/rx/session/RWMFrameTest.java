/*
 * Checks that a multiple-window session's window manager frames a mapped top-level window. The
 * test speaks the X11 protocol by hand over a raw socket. It connects, reads the setup reply to
 * find its own id base and the root window, and then creates and maps a window. It then polls
 * QueryTree until the window's parent is no longer the root. Finally it checks that the new parent
 * belongs to another client and leads back up to the root.
 */
package com.meldavex.rx.session;

import com.meldavex.rx.identifiable.definition.XDMCPConfigElement;
import com.meldavex.rx.service.node.NodeFactory;
import com.meldavex.rx.service.node.StandaloneNode;
import com.meldavex.rx.xmanager.DemoLicenseManager;
import com.meldavex.rx.xserver.ddx.javami.presentation.RootFrameFactoryImpl;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

/**
 * A session in multiple-window mode starts its window manager, RWM, which frames a client's top-level window when the
 * client maps it: the window's parent becomes a frame window of RWM's, below the root.
 */
@Timeout(60)
class RWMFrameTest {

    @Test
    void framesMappedTopLevelWindow() throws Exception {
        final DemoLicenseManager licence = DemoLicenseManager.getInstance();
        assertFalse(licence.isTimeLimitedDemo() && licence.isExpired(), "the evaluation period has ended");
        final int display = XDMCPQueryTest.freeDisplay();
        final StandaloneNode node = NodeFactory.startStandaloneNode(new RootFrameFactoryImpl());
        XSession session = null;
        try {
            // false selects multiple-window mode, in which the session starts RWM.
            session = XDMCPQueryTest.startSession(node, display, XDMCPConfigElement.createTypeNONE(), false);
            try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), 6000 + display)) {
                socket.setSoTimeout(30000);
                final OutputStream out = socket.getOutputStream();
                final DataInputStream in = new DataInputStream(socket.getInputStream());
                // Little-endian byte order, protocol 11.0, and zero-length authorization name and
                // data. The session was started without XDMCP authorization, so an empty setup is
                // enough.
                out.write(new byte[] {'l', 0, 11, 0, 0, 0, 0, 0, 0, 0, 0, 0});
                final byte[] header = new byte[8];
                in.readFully(header);
                assertEquals(1, header[0], "connection setup status (1 = Success)");
                // The setup reply's 8-byte header gives the rest of the reply's length in 4-byte
                // units at offset 6. For example, a value of 90 means 360 more bytes.
                final byte[] body = new byte[(ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN).getShort(6) & 0xFFFF) * 4];
                in.readFully(body);
                final ByteBuffer setup = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
                // Offsets in the body are those of the full reply less 8. The resource-id base at
                // offset 4 is used as the id of the one window this client creates.
                final int window = setup.getInt(4);
                final int vendorLength = setup.getShort(16) & 0xFFFF;
                // The first screen follows 32 fixed bytes, the vendor string padded to a multiple
                // of 4, and 8 bytes for each pixmap format. The root window is its first field.
                // For example, a vendor length of 5 and 7 formats put the root at 32 + 8 + 56 =
                // 96.
                final int root = setup.getInt(32 + ((vendorLength + 3) & ~3) + 8 * (setup.get(21) & 0xFF));

                // CreateWindow 200x100 at 10,10 on the root (depth, visual and class copied from the parent), then MapWindow.
                final ByteBuffer requests = ByteBuffer.allocate(40).order(ByteOrder.LITTLE_ENDIAN);
                // CreateWindow is opcode 1, with depth 0 and a length of 8 words. After the
                // position and size come border width 0, class 0, visual 0 and value mask 0, which
                // fill the 32 bytes.
                requests.put((byte) 1).put((byte) 0).putShort((short) 8).putInt(window).putInt(root)
                        .putShort((short) 10).putShort((short) 10).putShort((short) 200).putShort((short) 100)
                        .putShort((short) 0).putShort((short) 0).putInt(0).putInt(0);
                // MapWindow is opcode 8 with a length of 2 words.
                requests.put((byte) 8).put((byte) 0).putShort((short) 2).putInt(window);
                out.write(requests.array());
                // Two requests have been sent, so the next request, the first QueryTree, gets
                // sequence number 3.
                int sequence = 2;

                int parent = root;
                for (int i = 0; i < 100 && parent == root; i++) {
                    Thread.sleep(100);
                    // Offset 12 of a QueryTree reply holds the parent window. The loop waits up to
                    // about 10 seconds for RWM to reparent the window.
                    parent = queryTree(out, in, window, ++sequence).getInt(12);
                }
                assertNotEquals(root, parent, "the window is reparented into a frame");
                // Clearing the resource-id mask bits gives the id base of the client that owns the
                // parent. It equals this client's base only if the frame were this client's own
                // window.
                assertNotEquals(window, parent & ~setup.getInt(8), "the frame is another client's (RWM's) window");
                // The frame may sit below further windows of RWM, so up to four more parents are
                // followed before the root must be reached.
                for (int level = 0; level < 4 && parent != root; level++)
                    parent = queryTree(out, in, parent, ++sequence).getInt(12);
                assertEquals(root, parent, "the frame hangs from the root");
            }
        } finally {
            if (session != null) {
                session.shutdown();
            }
            node.shutdown();
        }
    }

    /** Sends QueryTree and returns its reply's first 32 bytes, skipping events; an error fails the test. */
    private static ByteBuffer queryTree(OutputStream out, DataInputStream in, int window, int sequence) throws IOException {
        // QueryTree is opcode 15 with a length of 2 words.
        out.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).put((byte) 15).put((byte) 0).putShort((short) 2).putInt(window).array());
        while (true) {
            final byte[] packet = new byte[32];
            in.readFully(packet);
            final ByteBuffer reply = ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN);
            // A first byte of 0 marks an error packet, whose second byte is the error code.
            assertNotEquals(0, packet[0], "X error " + packet[1]);
            // Events are exactly 32 bytes and are skipped. A reply carries extra data whose length
            // at offset 4 is in 4-byte units (its child list), and that data is read and dropped.
            // A reply with another sequence number is also dropped, and reading goes on.
            if (packet[0] == 1) {
                in.readFully(new byte[reply.getInt(4) * 4]);
                if ((reply.getShort(2) & 0xFFFF) == sequence)
                    return reply;
            }
        }
    }
}
