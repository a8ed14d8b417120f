/*
 * Base for playback workers, with helpers that look up replay clients in the playback model and
 * track, in a shared AtomicInteger, which client index was handled last. When that index changes,
 * the previous client is synced before the new one is recorded, and 0 in the counter means no
 * client is pending.
 */
package com.meldavex.rx.replay.aversion2.playback.worker;

import com.meldavex.rx.replay.aversion2.playback.IOldPlaybackAccessor;
import com.meldavex.rx.replay.aversion2.playback.IReplayClient;
import com.meldavex.rx.replay.aversion2.playback.IStoppable;
import com.meldavex.rx.replay.aversion2.tracefile.packet.BasePacket;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class PlaybackWorker implements IStoppable {
    protected PlaybackWorker() {
    }

    protected static IReplayClient lookupClient(IOldPlaybackAccessor playbackModel, BasePacket packet) {
        return lookupClient(playbackModel, packet.header.getClientIndex());
    }

    protected static IReplayClient lookupClient(IOldPlaybackAccessor playbackModel, int clientIndex) {
        return playbackModel.getClient(clientIndex);
    }

    public static void flushLastClient(AtomicInteger lastClientIndexRef, IOldPlaybackAccessor playbackModel) {
        // Passing last + 1 forces a change so the pending client gets synced; for example, last 3
        // syncs client 3, and the counter then resets to 0.
        syncLastClient(lastClientIndexRef.get() + 1, lastClientIndexRef, playbackModel);
        lastClientIndexRef.set(0);
    }

    public static void syncLastClient(int nextClientIndex, AtomicInteger lastClientIndexRef, IOldPlaybackAccessor playbackModel) {
        // Index 0 is ignored here, so it never replaces or flushes the pending client.
        if (nextClientIndex == 0) {
            return;
        }

        syncLastClientForNewClient(nextClientIndex, lastClientIndexRef, playbackModel);
    }

    public static void syncLastClientForNewClient(int nextClientIndex, AtomicInteger lastClientIndexRef, IOldPlaybackAccessor playbackModel) {
        if (nextClientIndex == lastClientIndexRef.get()) {
            return;
        }

        if (lastClientIndexRef.get() != 0) {
            IReplayClient client = lookupClient(playbackModel, lastClientIndexRef.get());
            if (client != null) {
                client.syncClient();
            }
        }
        lastClientIndexRef.set(nextClientIndex);
    }
}
