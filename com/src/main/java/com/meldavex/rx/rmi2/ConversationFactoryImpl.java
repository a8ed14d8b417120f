/*
 * Creates conversations by wiring a message bridge, a ConversationChannel, invocation streams and
 * an invoker around a new local id. The public create takes the next id under the instance lock,
 * then the private overload builds the pieces in order. The channel's raw byte streams are wrapped
 * as invocation input and output streams, the invoker runs on those streams with the manager's
 * service registry and events, and the result is a ConversationImpl. The same context data, which
 * may be null, goes to both streams and the invoker.
 */
package com.meldavex.rx.rmi2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ConversationFactoryImpl implements ConversationFactory {
    private final ConversationManager conversationManager;

    /**
     * Ids start at 1 and go up by one for each conversation this factory creates.
     */
    private int nextLocalConversationId = 1;


    ConversationFactoryImpl(ConversationManager conversationManager) {
        this.conversationManager = conversationManager;
    }


    @Override
    public Conversation create(@Nullable ContextData contextData) {
        int localConversationId;

        // The lock covers only the id increment, so concurrent calls get distinct ids while
        // building runs outside the lock.
        synchronized (this) {
            localConversationId = nextLocalConversationId++;
        }

        return create(localConversationId, contextData);
    }


    @NotNull
    private Conversation create(int localConversationId, @Nullable ContextData contextData) {
        // The same bridge object is both the channel's envelope channel and the conversation's
        // message receiver.
        MessageBridge bridge = new MessageBridge(conversationManager);
        ConversationChannel channel = new ConversationChannel(localConversationId, bridge, conversationManager.getRmiVersion());

        // The factory passes itself into the input stream alongside the manager's conversation
        // registry.
        InvocationInputStream input = InvocationInputStreamImpl.create(channel.getInputStream(),
                                                                       conversationManager.getConnectionId(),
                                                                       this,
                                                                       conversationManager.getConversationRegistry(),
                                                                       contextData);
        InvocationOutputStream output = InvocationOutputStreamImpl.create(channel.getOutputStream(),
                                                                          conversationManager.getLocalServiceProxyFactory(),
                                                                          contextData);
        ConversationInvoker invoker = new ConversationInvoker(conversationManager.getServiceRegistry(),
                                                              conversationManager.getInvocationEvents(),
                                                              input,
                                                              output,
                                                              contextData);
        return new ConversationImpl(localConversationId,
                                    conversationManager.getConversationRegistry(),
                                    invoker,
                                    bridge);
    }
}
