package com.meldavex.rx.rmi2;

/**
 * An object that references another object which should be explicitly released when done.
 *
 * <p>For example, a "setup" service may be used to create a "run" tear-off object. The tear-off
 * object would likely have a lifespan tied to the setup object. In addition, the tear-off object
 * may need a shared state that is not accessible from static APIs.
 */
public interface TearOff extends Service {
    /**
     * Releases the shared state between the client and server.
     */
    void release() throws InvocationException;
}
