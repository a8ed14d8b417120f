/*
 * Gathers what a running playback needs from its owner: a lock pair, authorization bytes, the
 * shared IPlaybackContext and the control client, atom mapping, debug output, bookkeeping of
 * active pixmaps and windows per client, and a table of replay clients keyed by boxed client
 * index. Because it extends IStoppable, whoever holds this accessor can also halt playback or
 * report a protocol error.
 */
package com.meldavex.rx.replay.aversion2.playback;

import com.meldavex.rx.replay.aversion3.model.playback.SurfaceData;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCONNECTION_SETUP_REPLY;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugContext;

import org.jetbrains.annotations.Nullable;

public interface IOldPlaybackAccessor extends IStoppable {

    void lock();

    void unlock();

    byte[] getAuthName();

    byte[] getAuthData();

    IPlaybackContext getPlaybackContext();

    IReplayControlClient getControlClient();

    void mapAtom(int traceAtom, int serverAtom, String name);

    ProtocolDebugContext getDebugContext();

    void addActivePixmap(int pixmapID, SurfaceData surface);

    void removeActivePixmap(int clientIndex, int xidBase);

    void addActiveWindow(int windowID, SurfaceData surface);

    void removeActiveWindow(int clientIndex, int windowID);

    void removeAllActiveDrawables(int clientIndex);

    boolean isFuncTest();

    /**
     * Annotated nullable, so callers must handle having no trace connection reply.
     */
    @Nullable
    RawCONNECTION_SETUP_REPLY getTraceConnectionReply();

    boolean isReconnect();

    IReplayClient getClient(Integer clientIndex);

    void setClient(Integer clientIndex, IReplayClient client);

    IReplayClient deleteClient(Integer clientIndex);

    void removeAllActiveDrawablesOnTemporaryHold();

    void removeAllActiveDrawablesForDisconnectedClient(int clientIndex);
}
