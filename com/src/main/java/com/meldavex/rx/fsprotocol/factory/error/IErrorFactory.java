package com.meldavex.rx.fsprotocol.factory.error;

import com.meldavex.rx.fsprotocol.envelope.error.FSErrorEnvelope;
import com.meldavex.rx.fsprotocol.raw.error.RawFontServerError;
import com.meldavex.rx.session.nio.XByteBuffer;

/**
 * Factory interface for all {@link FSErrorEnvelope} extended classes. It's used to instantiate
 * errors of various types by reading data from XByteBuffer where data represents raw error structure.
 */
public interface IErrorFactory<ErrorType extends RawFontServerError> {
   /**
    * Create an instance of error envelope.
    * @param sequenceNumber error envelope sequence number
    * @param error          raw error protocol object
    * @return  {@link FSErrorEnvelope} derived object
    */
   FSErrorEnvelope<ErrorType> create(long sequenceNumber, ErrorType error);

   /**
    * Create an instance of error envelope by reading its content from XByteBuffer.
    * @param sequenceNumber error envelope sequence number
    * @param detail         error detail byte (varies with error type)
    * @param buffer         buffer containing the error envelope content
    * @return  {@link FSErrorEnvelope} derived object
    */
   FSErrorEnvelope<ErrorType> readBody(long sequenceNumber, int detail, XByteBuffer buffer);
}
