/*
 * A replay message with no parameters, posted while the user is choosing a trace file.
 */
package com.meldavex.rx.replay.aversion3.messages;

public class TraceFileBrowsingMsg
        extends ReplayMsg
{
    @Override
    protected String getResourceKey()
    {
        return "MSG_FileOpen_Browsing";
    }
}
