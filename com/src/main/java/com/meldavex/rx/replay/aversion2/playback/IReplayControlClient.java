/*
 * Extends a replay client with the control duties of a playback run: configuring itself, finding
 * which extensions and pointer buttons the playback server offers, taking window snapshots and
 * images, defining atoms, reading Render and GLX format tables, and producing synthetic key,
 * button and pointer input. syncClient with arguments lets the control client bring another
 * client, on a given screen, to a new sequence number.
 */
package com.meldavex.rx.replay.aversion2.playback;

import com.meldavex.rx.replay.aversion2.model.IOldTraceFileModel;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXGetFBConfigsReply;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXGetVisualConfigsReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawGetImageReply;
import com.meldavex.rx.xserver.clientconnector.reply.render.RawRenderQueryPictFormatsReply;
import com.meldavex.rx.xserver.dix.structures.XRectangle;

import org.jetbrains.annotations.Nullable;

public interface IReplayControlClient extends IReplayClient {
    void configureClient();

    void discoverPlaybackExtensions(IOldTraceFileModel traceFile);

    void discoverNumPointerButtons();

    /**
     * The rectangle is nullable per annotation; the result bundles the geometry, the image
     * request, its reply and an XWD image.
     */
    SnapshotResult getSnapshot(int topLevelWindow, @Nullable XRectangle rectangle);

    RawGetImageReply getImage(int drawable, int x, int y, int planeMask);

    /**
     * Same as the four-argument form but with an explicit image format.
     */
    RawGetImageReply getImage(int drawable, int x, int y, int planeMask, int format);

    int defineAtom(String name);

    RawRenderQueryPictFormatsReply getRenderPictureFormats();

    RawGLXGetVisualConfigsReply getGlxVisuals(int screen);

    RawGLXGetFBConfigsReply getGlxFBConfigs(int screen);

    int getNumPointerButtons();

    void pressButton(int button);

    void releaseButton(int button);

    void pressKey(int keycode);

    void releaseKey(int keycode);

    /**
     * Moves the pointer to (x, y) on the playback root window; with showMotion the move is made as
     * pointer motion, otherwise the pointer is warped there.
     */
    void movePointer(int rootWindow, int x, int y, boolean showMotion);

    /**
     * Overload distinct from IReplayClient.syncClient(); it names the client index, screen and
     * target sequence number to sync.
     */
    void syncClient(int clientIndex, int clientScreen, long newSequenceNumber, boolean redundant);
}
