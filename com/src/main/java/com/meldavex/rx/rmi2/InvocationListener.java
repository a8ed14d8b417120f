/*
 * Paired before and after hooks, one pair for calls served here and one for calls sent out.
 */
package com.meldavex.rx.rmi2;

/**
 * Callbacks around the invocations carried by one connection, and its shutdown.
 */
interface InvocationListener {
    void beforeLocalInvocation();

    void afterLocalInvocation();

    void beforeRemoteInvocation();

    void afterRemoteInvocation();

    void shutdown();
}
