/*
 * Draws a known pattern into a small pixmap on a real X server, copies that pixmap through
 * Transporter's dematerialize and rematerialize, runs the pending deserialization tasks, and
 * checks that the copy has the same size and pixels. A standalone node and an X server executor
 * are started first, and the server is built for a local session on that executor. All pixmap work
 * runs as one task on the executor, and only the pixel pairs come back to the test thread for
 * comparison. The finally block stops the executor and then the node.
 */
package com.meldavex.rx.xserver.ddx.javami.pixmap;

import com.meldavex.rx.identifiable.definition.ColorSchemeElement;
import com.meldavex.rx.identifiable.definition.KeyboardMapElement;
import com.meldavex.rx.identifiable.definition.XDMCPConfigElement;
import com.meldavex.rx.identifiable.definition.XSessionElement;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.service.node.NodeFactory;
import com.meldavex.rx.service.node.StandaloneNode;
import com.meldavex.rx.session.factory.NioExecutorFactory;
import com.meldavex.rx.util.Transporter;
import com.meldavex.rx.xmanager.DemoLicenseManager;
import com.meldavex.rx.xserver.ddx.javami.SystemMetrics;
import com.meldavex.rx.xserver.ddx.javami.presentation.RootFrameFactoryImpl;
import com.meldavex.rx.xserver.dix.OriginatingDefaults;
import com.meldavex.rx.xserver.dix.Pixmap;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.managers.DeserializationTaskManager;

import java.awt.image.BufferedImage;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

/**
 * A pixmap written out with its X server, as a server is copied to a joining user, comes back with
 * its size and pixels once the deserialization tasks have run.
 */
class PixmapSurfaceSerializationTest {

    @Test
    void pixmapSurvivesSerialization() throws Exception {
        final DemoLicenseManager licence = DemoLicenseManager.getInstance();
        // The test stops here with a clear message when a time-limited demo licence has expired,
        // rather than failing later inside server startup.
        assertFalse(licence.isTimeLimitedDemo() && licence.isExpired(), "the evaluation period has ended");

        final StandaloneNode node = NodeFactory.startStandaloneNode(new RootFrameFactoryImpl());
        final NioExecutor executor = NioExecutorFactory.createXServerNioExecutor("pixmap-test");
        try {
            final XSessionElement definition = XSessionElement.create(false);
            final XServer server = node.getServerManager().createServerForLocalSession(executor, 0,
                    UUID.randomUUID(), UUID.randomUUID(), definition, XDMCPConfigElement.createTypeNONE(),
                    ColorSchemeElement.createDefault(), KeyboardMapElement.createDefault(),
                    OriginatingDefaults.build(SystemMetrics.create(), definition));

            // The pixmap is created, drawn, copied and read on the executor's thread; get() blocks
            // until that task ends and rethrows its assertion failures wrapped in an
            // ExecutionException.
            final int[] pixels = executor.submit(() -> {
                final Pixmap pixmap = server.getScreenManager().getScreens().get(0).createPixmap(7, 5, 24, false);
                final BufferedImage drawn = ((PixmapSurface) pixmap.getDDXDrawable()).getBufferedImage(null);
                for (int y = 0; y < 5; y++) {
                    for (int x = 0; x < 7; x++) {
                        // Every pixel is opaque and its value grows with both x and y, so a
                        // shifted or transposed copy would not match; pixel (0,0) is plain opaque
                        // black, 0xFF000000.
                        drawn.setRGB(x, y, 0xFF000000 | (x * 0x2311 + y * 0x170B05));
                    }
                }
                final Pixmap copy = (Pixmap) Transporter.rematerialize(Transporter.dematerialize(pixmap));
                // The copy's width, height and surface are checked only after these queued tasks
                // have run.
                DeserializationTaskManager.runDeSerializationTasks();

                assertEquals(7, copy.getWidth());
                assertEquals(5, copy.getHeight());
                final BufferedImage read = ((PixmapSurface) copy.getDDXDrawable()).getBufferedImage(null);
                assertEquals(7, read.getWidth());
                assertEquals(5, read.getHeight());
                // Pairs of original and copied values at two opposite corners and the centre, laid
                // out as drawn, read, drawn, read.
                return new int[] {
                        drawn.getRGB(0, 0), read.getRGB(0, 0),
                        drawn.getRGB(6, 4), read.getRGB(6, 4),
                        drawn.getRGB(3, 2), read.getRGB(3, 2)};
            }).get();
            for (int i = 0; i < pixels.length; i += 2) {
                // For each pair the message names its index, so a mismatch at i = 4 reports "pixel
                // 2", the centre (3, 2).
                assertEquals(pixels[i], pixels[i + 1], "pixel " + i / 2);
            }
        } finally {
            executor.shutdown();
            node.shutdown();
        }
    }
}
