/*
 * Gives the factory for an error code, or null if there is none.
 */
package com.meldavex.rx.xprotocol.factory.error;

import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;

import org.jetbrains.annotations.Nullable;

public interface IErrorVector {
    @Nullable IErrorFactory getFactory(ErrorCode errorCode);
}
