/*
 * Routes calls made on a dynamic service proxy to a remote service identified by a ServiceAddress.
 * invoke answers equals, hashCode and toString locally and passes every other method to
 * invokeRemoteMethod. That method runs the call inside the calling thread's current conversation,
 * or in a temporary one that it registers and removes itself. Only the address is serialized; the
 * connection id, conversation factory, conversation registry and context data are taken from the
 * InvocationInputStream that reads the handler back.
 */
package com.meldavex.rx.rmi2;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An invocation handler which sends method invocations to a service. Instances are created by a
 * {@link ServiceProxyFactory}.
 */
class ServiceInvocationHandler implements InvocationHandler, Serializable {
    private static final Logger logger = LogManager.getLogger();
    private static final long serialVersionUID = 1L;

    /**
     * This is the only state that writeObject writes and the only field that equals and hashCode
     * compare; it is not final because readObject reassigns it.
     */
    private @NotNull ServiceAddress serviceAddress;

    // Information about the source of the service. These fields are not serialized; they are
    // restored from the InvocationInputStream on deserialization.
    private transient @OmitFromEqualsAndHashCode int connectionId;
    private transient @OmitFromEqualsAndHashCode ConversationFactory conversationFactory;
    private transient @OmitFromEqualsAndHashCode ConversationRegistry conversationRegistry;
    private transient @OmitFromEqualsAndHashCode ContextData contextData;

    ServiceInvocationHandler(
        @NotNull ServiceAddress serviceAddress,
        int connectionId,
        ConversationFactory conversationFactory,
        ConversationRegistry conversationRegistry,
        @Nullable ContextData contextData) {

        this.serviceAddress = serviceAddress;
        this.connectionId = connectionId;
        this.conversationFactory = conversationFactory;
        this.conversationRegistry = conversationRegistry;
        // The given value, which may be null, is passed to the ContextData constructor instead of
        // being stored directly, so the constructor never leaves this field null.
        this.contextData = new ContextData(contextData);
    }

    public int getServiceId() {
        return serviceAddress.getServiceId();
    }

    public @NotNull ServiceAddress getServiceAddress() {
        return serviceAddress;
    }

    public int getConnectionId() {
        return connectionId;
    }

    public ConversationFactory getConversationFactory() {
        return conversationFactory;
    }

    public ConversationRegistry getConversationRegistry() {
        return conversationRegistry;
    }

    @Override
    public Object invoke(Object proxy, Method method, @Nullable Object[] args) throws Throwable {
        Class<?>[] paramTypes = method.getParameterTypes();

        // Custom handling of Object.equals()
        if (method.getName().equals("equals")
            && paramTypes.length == 1
            && paramTypes[0].equals(Object.class)) {
            assert args != null;
            Object other = args[0];
            // Two proxies are equal when they are the same object or when the other proxy's
            // handler equals this one, meaning a ServiceInvocationHandler with an equal address.
            // For example, proxies for the same address built with different connection ids
            // compare equal.
            return (proxy == other) ||
                ((other != null) && Proxy.isProxyClass(other.getClass()) &&
                    equals(Proxy.getInvocationHandler(other)));
        }
        // Custom handling of Object.hashCode() method
        if (method.getName().equals("hashCode")
            && paramTypes.length == 0) {
            return hashCode();
        }

        // Custom handling of Object.toString() method
        if (method.getName().equals("toString")
            && paramTypes.length == 0) {
            // This differs from the handler's own toString, which puts the class simple name
            // first.
            return "Proxy[service=" + serviceAddress + "]";
        }

        return invokeRemoteMethod(method, args);
    }

    public Object invokeRemoteMethod(Method method, Object[] args) throws Throwable {
        logger.trace("Invoking remote method '{}' located at address {}", method, serviceAddress);

        Object result;
        // A conversation already bound to this thread is reused as is, and its registration and
        // removal are left to whoever created it; only a conversation created here is added to and
        // removed from the registry.
        Conversation conversation = conversationRegistry.getConversationForCurrentThread();
        if (conversation == null) {
            conversation = conversationFactory.create(contextData);
            logger.trace("Using new conversation for invocation: {}", conversation);

            // The conversation is registered before the call, and the finally block removes it by
            // both its local and remote ids whether the call returns or throws.
            conversationRegistry.addLocalConversation(conversation);
            try {
                result = conversation.invokeRemote(serviceAddress.getServiceId(), method, args);
            }
            catch(InvocationTargetException e) {
                // Unwraps the exception raised by the remote method so the proxy caller sees it
                // directly; under Proxy rules, a checked exception the interface method does not
                // declare reaches the caller as UndeclaredThrowableException.
                throw e.getTargetException();
            }
            finally {
                conversationRegistry.removeLocalConversation(conversation.getLocalId());
                conversationRegistry.removeRemoteConversation(conversation.getRemoteId());
            }
        }
        else {
            logger.trace("Using existing conversation for invocation: {}", conversation);
            try {
                result = conversation.invokeRemote(serviceAddress.getServiceId(), method, args);
            }
            catch(InvocationTargetException e) {
                throw e.getTargetException();
            }
        }

        return result;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // The address goes out in text form; writeUTF throws UTFDataFormatException if that text
        // encodes to more than 65535 bytes.
        out.writeUTF(serviceAddress.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Parses the text written by writeObject, so the handler is bound to the connection and
        // conversations of whichever stream reads it.
        serviceAddress = ServiceAddress.getInstance(in.readUTF());

        if (in instanceof InvocationInputStream) {
            InvocationInputStream stream = (InvocationInputStream)in;
            connectionId = stream.getConnectionId();
            conversationFactory = stream.getConversationFactory();
            conversationRegistry = stream.getConversationRegistry();
            contextData = stream.getContextData();
        }
        else {
            throw new IOException("InvocationInputStream required in order to deserialize a " +
                "RemoteInvocationHandler");
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[service=" + serviceAddress +"]";
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ServiceInvocationHandler that = (ServiceInvocationHandler)o;
        return serviceAddress.equals(that.serviceAddress);
    }

    @Override
    public int hashCode() {
        return serviceAddress.hashCode();
    }
}
