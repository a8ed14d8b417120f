/*
 * Maps raw protocol error numbers to ErrorCode values through the extension map, then looks up
 * factories in the shared ErrorVector.
 */
package com.meldavex.rx.xprotocol.factory.error;

import com.meldavex.rx.xprotocol.envelope.error.ErrorVector;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.protocol.extensionmap.IExtensionMap;

import org.jetbrains.annotations.Nullable;

/**
 * Convenience for implementing concrete subclasses of IErrorVector.
 */
public class BasicErrorVector implements IErrorVector {
    protected final IExtensionMap extensionMap;

    public BasicErrorVector(IExtensionMap extensionMap) {
        this.extensionMap = extensionMap;
    }

    @Nullable
    public final IErrorFactory getFactory(@Nullable ErrorCode errorCode) {
        // A null code gives null, so an unmapped protocol number yields no factory instead of a
        // lookup on null.
        return (errorCode != null) ? ErrorVector.instance.getFactory(errorCode) : null;
    }

    @Nullable
    public final ErrorCode getErrorCodeForProtocol(int errorCodeNum) {
        return ErrorCode.getErrorCode(extensionMap.getErrorCodeForProtocol(errorCodeNum));
    }
}
