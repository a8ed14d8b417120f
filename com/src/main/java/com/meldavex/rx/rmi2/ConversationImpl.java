/*
 * Runs a conversation's calls through a ConversationInvoker and tracks which conversation is
 * current on each thread through the registry. invokeLocal makes this conversation current for the
 * call and restores the previous one afterward. Both invokeLocal and invokeRemote close the
 * invoker only when no conversation is left current on the thread. Incoming messages are passed
 * straight to the receiver, and the remote id is read and written under the object's lock.
 */
package com.meldavex.rx.rmi2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.jetbrains.annotations.NotNull;

class ConversationImpl implements Conversation {
    private final int localConversationId;
    /**
     * Stays -1 until setRemoteId is called.
     */
    private int remoteConversationId;
    private final ConversationRegistry registry;
    private final ConversationInvoker invoker;
    private final MessageReceiver<Message> receiver;


    ConversationImpl(int localConversationId,
                     ConversationRegistry registry,
                     ConversationInvoker invoker,
                     MessageReceiver<Message> receiver)
    {
        this.localConversationId = localConversationId;
        this.registry = registry;
        this.invoker = invoker;
        this.receiver = receiver;
        remoteConversationId = -1;
    }


    @Override
    @NotNull
    public String toString() {
        return "Conversation[localConversationId=" + getLocalId() + "; remoteConversationId=" + getRemoteId() + "]";
    }


    @Override
    public int getLocalId() {
        return localConversationId;
    }


    @Override
    public synchronized int getRemoteId() {
        return remoteConversationId;
    }


    @Override
    public synchronized void setRemoteId(int remoteConversationId) {
        this.remoteConversationId = remoteConversationId;
    }


    @Override
    public Object invokeRemote(int serviceId, Method method, Object[] args) throws InvocationException, InvocationTargetException {
        try {
            return invoker.invokeRemote(serviceId,method,args);
        } finally {
            // When this thread is inside some conversation's invokeLocal the invoker stays open;
            // otherwise it is closed, even if the call threw.
            if (registry.getConversationForCurrentThread() == null) {
                invoker.close();
            }
        }
    }


    @Override
    public void invokeLocal() {
        // Returns the conversation that was current before, which the finally block restores even
        // when the call throws.
        Conversation parent = registry.setConversationForCurrentThread(this);
        try {
            invoker.invokeLocal();
        } finally {
            registry.setConversationForCurrentThread(parent);
            if (registry.getConversationForCurrentThread() == null) {
                invoker.close();
            }
        }
    }


    @Override
    public void receive(Message message) {
        receiver.receive(message);
    }
}
