/*
 * Indent width for each kind of log entry: none and requests at 0, exceptions at 8, and errors,
 * replies and events at 20.
 */
package com.meldavex.rx.xserver.protocol.protocolDebug;

public enum LogIndent
{
    NONE(0),
    EXCEPTION(8),
    REQUEST(0),
    ERROR(20),
    REPLY(20),
    EVENT(20),
    ;


    private final int indent;


    private LogIndent(final int indent)
    {
        this.indent = indent;
    }


    public int getIndent()
    {
        return indent;
    }
}
