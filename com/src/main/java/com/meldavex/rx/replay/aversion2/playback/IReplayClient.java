/*
 * A connection that replays one trace client against the playback server: it is connected, sent
 * request packets, told which responses to expect, synced, and finally disconnected. It keeps both
 * the trace client index and, through IHasClientIndex, its own index.
 */
package com.meldavex.rx.replay.aversion2.playback;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.replay.aversion2.tracefile.packet.RequestPacket;
import com.meldavex.rx.xserver.clientconnector.IRawResponse;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCONNECTION_SETUP_REPLY;
import com.meldavex.rx.xserver.dix.structures.CloseDownMode;
import com.meldavex.rx.xserver.dix.structures.IHasClientIndex;

import org.jetbrains.annotations.NotNull;

public interface IReplayClient extends IHasClientIndex {

    int getTraceClientIndex();

    void connect() throws RXException;

    boolean isConnected();

    void setDisconnectWhenDone();

    void syncClient();

    void disconnect();

    void waitForDisconnect();

    /**
     * Annotated never-null, so it can be read even when no connection succeeded.
     */
    @NotNull
    RawCONNECTION_SETUP_REPLY getAttemptedSetupReply();

    void expect(IRawResponse response);

    void send(RequestPacket message);

    CloseDownMode getCloseDownMode();


}
