/*
 * Message receiver for one conversation, with a local id, a remote id that can be set later, and
 * entry points for remote and local invocation.
 */
package com.meldavex.rx.rmi2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

interface Conversation extends MessageReceiver<Message> {
    int getLocalId();
    int getRemoteId();
    void setRemoteId(int value);

    Object invokeRemote(final int serviceId, final Method method, final Object[] args)
        throws InvocationException, InvocationTargetException;

    void invokeLocal();
}
