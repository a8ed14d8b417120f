/*
 * Translates IDs for one replayed client: it reports the playback client index and sequence number
 * it was built with, while XIDs go through the shared IPlaybackContext under the trace client
 * index, so that client's ClientMapV2 masks and base apply. Atom and visual translation don't
 * depend on the client.
 */
package com.meldavex.rx.replay.aversion2.playback;

public class Translator implements ITranslator {
    private final IPlaybackContext playbackContext;
    private final int oldClientIndex;
    private final int newClientIndex;
    private final long newSequenceNumber;

    public Translator(int oldClientIndex, int newClientIndex, long newSequenceNumber, IPlaybackContext playbackContext) {
        this.oldClientIndex = oldClientIndex;
        this.newClientIndex = newClientIndex;
        this.newSequenceNumber = newSequenceNumber;
        this.playbackContext = playbackContext;
    }

    @Override
    public long getSequenceNumber() {
        return newSequenceNumber;
    }

    @Override
    public int getClientIndex() {
        return newClientIndex;
    }

    @Override
    public int translateXID(int xid) {
        // The old (trace) index is passed because PlaybackContext keys its client maps by trace
        // client index.
        return playbackContext.translateXID(xid, oldClientIndex);
    }

    @Override
    public int translateAtom(int atomID) {
        return playbackContext.translateAtom(atomID);
    }

    @Override
    public int translateVisual(int visualID) {
        return playbackContext.translateVisual(visualID);
    }
}
