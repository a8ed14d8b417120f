/*
 * Per-client ID translation used during replay; Translator implements it over IPlaybackContext.
 */
package com.meldavex.rx.replay.aversion2.playback;

public interface ITranslator {
    long getSequenceNumber();

    int getClientIndex();

    int translateXID(int oldXID);

    int translateAtom(int oldAtom);

    int translateVisual(int newXID);
}
