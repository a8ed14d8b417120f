/*
 * Combines message writing with Closeable and Flushable, so a caller can flush after writing and
 * then close the conversation.
 */
package com.meldavex.rx.rmi2;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;

/**
 * The output side of a conversation: writes invocation messages.
 */
interface InvocationOutputStream extends Closeable, Flushable {
    void writeMessage(InvocationMessage message) throws IOException;
}
