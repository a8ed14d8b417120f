/*
 * Extends the raw response contract with a detail byte and a debug rendering that takes a context
 * and the request's major opcode.
 */
package com.meldavex.rx.xserver.clientconnector.reply;

import com.meldavex.rx.xserver.clientconnector.IRawResponse;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugContext;

public interface IRawReply extends IRawResponse {
    byte getDetail();
    String debugString(final ProtocolDebugContext ctx, final OpCode majorOp);
}
