/*
 * Reads invocation messages and gives access to the connection ID, conversation factory,
 * conversation registry and context data of the connection they arrive on.
 */
package com.meldavex.rx.rmi2;

import java.io.Closeable;
import java.io.IOException;

/**
 * The input side of a conversation: reads invocation messages, and tells the service proxies read along with
 * them which connection they came from.
 */
interface InvocationInputStream extends Closeable {
    InvocationMessage readMessage() throws IOException, ClassNotFoundException;

    int getConnectionId();

    ConversationFactory getConversationFactory();

    ConversationRegistry getConversationRegistry();

    ContextData getContextData();
}
