package com.meldavex.rx.rmi2;

/**
 * An end point listening for incoming RMI connections; each accepted connection becomes an
 * {@link InvocationClient} that shares the services exported here.
 */
public interface InvocationServer extends InvocationEndPoint {
}
