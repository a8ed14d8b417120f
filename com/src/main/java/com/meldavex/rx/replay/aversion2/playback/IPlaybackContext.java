/*
 * Shared playback state handed to clients and translators: display and executor, extension,
 * request, atom, screen, resource and visual maps, the grab manager, and an in-header flag. In
 * PlaybackContext, translateXID falls back to the per-client map that mapClient registered, so
 * mapClient must run for a trace client index before that client's XIDs are translated.
 */
package com.meldavex.rx.replay.aversion2.playback;

import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.replay.aversion2.tracefile.reader.SequenceToRequestMap;
import com.meldavex.rx.service.node.xconnector.client.DisplayAddress;
import com.meldavex.rx.xserver.protocol.extensionmap.ClientExtensionMap;

public interface IPlaybackContext {
    DisplayAddress getDisplay();

    boolean isLocalDisplay();

    ClientExtensionMap getExtensionMap();

    NioExecutor getExecutor();

    SequenceToRequestMap getRequestMap();

    AtomMapV2 getAtomMap();

    ScreenMap getScreenMap();

    ResourceMapV2 getResourceMap();

    ResourceMapV2 getVisualMap();

    void mapClient(int traceClientIndex, int traceIDBase, int traceIDMask, int serverIDBase, int serverIDMask);

    ReplayGrabManager getGrabManager();

    int translateXID(int traceXID, int traceClientIndex);

    int translateAtom(int oldAtom);

    int translateVisual(int traceXID);

    boolean isInHeader();

    void resetInHeader();
}
