/*
 * A replay message with no parameters, taking its text from a fixed resource key.
 */
package com.meldavex.rx.replay.aversion3.messages;

public class PlaybackThreadInterruptedMsg
        extends ReplayMsg
{
    @Override
    protected String getResourceKey()
    {
        return "MSG_Playback_Interrupted";
    }
}
