package com.meldavex.rx.fsprotocol.factory.error;

import com.meldavex.rx.fsprotocol.raw.error.FSErrorCode;

/**
 * An interface that represents a factory returning the {@link IErrorFactory} implementations based on the
 * specified protocol error code.
 *
 */
public interface IErrorVector {
   /**
    * ErrorVector returns null for codes that have no factory.
    */
   public IErrorFactory getFactory(FSErrorCode errorCode);
}
