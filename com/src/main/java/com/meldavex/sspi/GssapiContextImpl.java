/*
 * Drives a native security-context handshake with a host through the GssapiContext interface, and
 * keeps all native state in one InitState. initializeNative must run once before any other call,
 * because it loads the sspi library and caches field IDs for InitState and SecHandle. Each init
 * call passes the peer's token to native code and returns the next token to send. getMIC then
 * signs messages with the context handle, and dispose releases the context.
 */
package com.meldavex.sspi;

import com.meldavex.ssh.identity.GssapiContext;
import com.meldavex.ssh.identity.GssapiException;

public class GssapiContextImpl implements GssapiContext {

    private static final class NativeFunctions {
        static native byte[] initializeContext(boolean firstCall, InitState context, byte[] token);
        static native void disposeContext(InitState context);
        static native byte[] makeSignature(SecHandle ctxtHandle, byte[] message);
    }

    public static final class SecHandle {
        public long lower;
        public long upper;

        private static native void cacheFieldIds();
    }

    public static final class InitState {
        public final String servicePrincipalName;
        public final SecHandle credHandle;
        public final SecHandle ctxtHandle;
        /**
         * Nothing in this class sets this to true. Only native initializeContext, which receives
         * this InitState, can change it.
         */
        public boolean established;

        public InitState(String hostName) {
            this.servicePrincipalName = "host/" + hostName;
            this.credHandle = new SecHandle();
            this.ctxtHandle = new SecHandle();
            this.established = false;
        }

        private static native void cacheFieldIds();
    }

    public static void initializeNative() {
        System.loadLibrary("sspi");
        InitState.cacheFieldIds();
        SecHandle.cacheFieldIds();
    }

    private final InitState initState;
    private boolean initCalled;
    private boolean disposed;

    public GssapiContextImpl(String hostName) {
        initState = new InitState(hostName);
        initCalled = false;
        disposed = false;
    }

    public boolean isEstablished() {
        return initState.established;
    }

    public byte[] init(byte[] token) throws GssapiException {
        // Only the first call passes true, so calling init twice sends true and then false.
        final byte[] outputToken = NativeFunctions.initializeContext(!initCalled, initState, token);
        initCalled = true;
        return outputToken;
    }

    public byte[] getMIC(byte[] message) throws GssapiException {
        return NativeFunctions.makeSignature(initState.ctxtHandle, message);
    }

    public void dispose() {
        // Skips repeat calls, so disposeContext runs at most once per instance.
        if (disposed) {
            return;
        }
        disposed = true;
        NativeFunctions.disposeContext(initState);
    }
}
