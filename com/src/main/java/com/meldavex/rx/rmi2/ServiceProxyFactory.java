/*
 * Builds dynamic proxies, backed by ServiceInvocationHandler, for services at this factory's local
 * address. One path makes a proxy for a given interface and service id. The other takes a service
 * object: it returns the object unchanged if it is already a proxy of this end point, rejects a
 * proxy of a different end point, and otherwise looks up the object's exported id and makes a
 * proxy over its remotable service interfaces. Every handler receives the connection id,
 * conversation factory and conversation registry held by this factory.
 */
package com.meldavex.rx.rmi2;

import com.meldavex.rx.nio.channel.NioAddress;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * A class responsible for creating {@link ServiceInvocationHandler} instances for a specific channel.
 */
class ServiceProxyFactory {
    private final int connectionId;
    private final LocalServiceRegistry serviceRegistry;
    private final NioAddress localAddress;
    private final ConversationFactory conversationFactory;
    private final ConversationRegistry conversationRegistry;

    ServiceProxyFactory(
        int connectionId,
        LocalServiceRegistry serviceRegistry,
        NioAddress localAddress,
        ConversationFactory conversationFactory,
        ConversationRegistry conversationRegistry) {

        this.connectionId = connectionId;
        this.serviceRegistry = serviceRegistry;
        this.localAddress = localAddress;
        this.conversationFactory = conversationFactory;
        this.conversationRegistry = conversationRegistry;
    }

    public @NotNull <Type extends Service> Type create(
        Class<Type> type,
        int serviceId,
        ContextData contextData) {

        // The proxy implements only the requested interface; the cast back to Type holds because
        // Proxy makes the instance implement every listed interface.
        Service service = (Service)create(new Class[] { type }, serviceId, contextData);
        //noinspection ConstantConditions
        return (Type)service;
    }

    @SuppressWarnings("unchecked")
    public <Type extends Service> Type create(Type service, ContextData contextData)
        throws IOException {

        if (Proxy.isProxyClass(service.getClass())) {
            InvocationHandler handler = Proxy.getInvocationHandler(service);
            if (handler instanceof ServiceInvocationHandler) {
                ServiceInvocationHandler serviceHandler = (ServiceInvocationHandler)handler;

                // Whether a proxy belongs here is judged by the identity of its conversation
                // factory and registry, not by its address; a proxy from another end point fails
                // with IOException.
                if (serviceHandler.getConversationFactory() == conversationFactory &&
                    serviceHandler.getConversationRegistry() == conversationRegistry) {
                    return service;
                }
                else {
                    throw new IOException("Cannot serialize proxy object for a different end " +
                        "point: " + handler);
                }
            }
        }

        // A result of zero is treated as not exported. Proxies whose handler is of another type
        // reach this lookup like ordinary objects.
        int serviceId = serviceRegistry.getServiceId(service);
        if (serviceId == 0) {
            throw new IOException("Service not exported on end point " + localAddress + ": " +
                service);
        }

        Class[] interfaces = getServiceInterfaces(service.getClass());

        return (Type)create(interfaces, serviceId, contextData);
    }

    private Object create(Class[] types, int serviceId, ContextData contextData) {
        ServiceInvocationHandler handler = new ServiceInvocationHandler(
            ServiceAddress.getInstance(localAddress, serviceId),
            connectionId,
            conversationFactory,
            conversationRegistry,
            contextData);

        // The interfaces must be visible from this class's class loader, otherwise
        // Proxy.newProxyInstance throws IllegalArgumentException.
        return Proxy.newProxyInstance(getClass().getClassLoader(), types, handler);
    }

    /**
     * Collects the Service sub-interfaces that a proxy for cls should implement, walking the
     * declared interfaces first and then the superclass chain.
     */
    static Class<? extends Service>[] getServiceInterfaces(Class<? extends Service> cls) {
        Set<Class<? extends Service>> interfaces = new HashSet<Class<? extends Service>>();

        if (!cls.equals(Service.class)) {
            for (Class<?> candidate : cls.getInterfaces()) {
                if (Service.class.isAssignableFrom(candidate)) {
                    @SuppressWarnings("unchecked") Class<? extends Service> ifc =
                        (Class<? extends Service>)candidate;
                    ServiceInterface serviceInterface =
                        ifc.getAnnotation(ServiceInterface.class);
                    // An interface with no ServiceInterface annotation, or with remotable set, is
                    // taken as is. A non-remotable one is replaced by what recursing on it yields
                    // from the interfaces it extends: for example, class Impl implements A, where
                    // A is non-remotable and extends B, yields B rather than A.
                    if (serviceInterface == null) {
                        interfaces.add(ifc);
                    }
                    else if (serviceInterface.remotable()) {
                        interfaces.add(ifc);
                    }
                    else {
                        interfaces.addAll(Arrays.asList(getServiceInterfaces(ifc)));
                    }
                }
            }

            // Superclasses that implement Service add their interfaces too. The HashSet drops
            // duplicates, so the array has no fixed order, and Service.class itself yields an
            // empty array.
            Class superCls = cls.getSuperclass();
            if (superCls != null && Service.class.isAssignableFrom(superCls)) {
                @SuppressWarnings("unchecked") Class<? extends Service> serviceSuperCls =
                    superCls;
                interfaces.addAll(Arrays.asList(getServiceInterfaces(serviceSuperCls)));
            }
        }

        return interfaces.toArray(new Class[interfaces.size()]);
    }
}
