/*
 * Adds lookups that throw instead of returning null, plus a shared default bound to the server
 * extension map, turning raw numbers into factories and errors into envelopes.
 */
package com.meldavex.rx.xprotocol.factory.error;

import com.meldavex.rx.xprotocol.envelope.XErrorEnvelope;
import com.meldavex.rx.xserver.clientconnector.error.RawError;
import com.meldavex.rx.xserver.extensions.ServerExtensionMap;
import com.meldavex.rx.xserver.protocol.extensionmap.IExtensionMap;

import org.jetbrains.annotations.NotNull;

public final class XErrorVector extends BasicErrorVector {
    /**
     * Returned by getDefault; other extension maps need their own instance.
     */
    private static final XErrorVector instance = new XErrorVector(ServerExtensionMap.instance);

    public static XErrorVector getDefault() {
        return instance;
    }

    public XErrorVector(IExtensionMap extensionMap) {
        super(extensionMap);
    }

    public IExtensionMap getExtensionMap() {
        return extensionMap;
    }

    @NotNull
    public IErrorFactory getFactoryForRawCode(int errorCodeNum) {
        // Null here covers both an unmapped protocol number and a code with no factory; either
        // case throws below.
        IErrorFactory result = getFactory(getErrorCodeForProtocol(errorCodeNum));
        if (result == null) {
            throw new IllegalStateException("No error factory exists for error code " + errorCodeNum);
        }
        return result;
    }

    public XErrorEnvelope createEnvelope(int serverIndex, RawError error) {
        IErrorFactory factory = getFactory(error.getErrorCode());
        // Throws instead of returning null, so a returned envelope is never null.
        if (factory == null) {
            throw new IllegalStateException("No factory for error: " + error);
        }
        return factory.create(serverIndex, error);
    }
}
