package com.meldavex.rx.xserver.dix.xerror;

import com.meldavex.rx.xprotocol.envelope.XResponseEnvelope;
import com.meldavex.rx.xprotocol.envelope.error.ErrorNoBadIDEnvelope;
import com.meldavex.rx.xprotocol.envelope.error.ErrorWithBadIDEnvelope;
import com.meldavex.rx.xserver.clientconnector.error.IRawError;
import com.meldavex.rx.xserver.clientconnector.error.RawError;
import com.meldavex.rx.xserver.clientconnector.error.RawErrorNoBadID;
import com.meldavex.rx.xserver.clientconnector.error.RawErrorWithBadID;
import com.meldavex.rx.xserver.clientconnector.request.CommonRequest;
import com.meldavex.rx.xserver.clientconnector.request.RawRequest;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.NotNull;

/**
 * Thrown when processing a request results in an error.  It will be sent in the return
 * to the requesting client.
 */
public final class ErrorException extends Exception {
   @NotNull private final ErrorCode errorCode;
   /** The bad resourceID associated with the error, if any */
   private final int badResourceID;

   /**
    * For codes with no bad value. This throws IllegalArgumentException for Always codes; Never and
    * Permitted codes get badResourceID 0.
    */
   public ErrorException( String msg, @NotNull ErrorCode errorCode ) {
      super(msg);
      this.errorCode = errorCode;
      if ( errorCode.isBadValueRequired() ) {
         throw new IllegalArgumentException("A required bad resource ID was not specified for error " + errorCode);
      }
      badResourceID = 0;
   }

   /**
    * For codes carrying a bad value. This throws IllegalArgumentException for Never codes; Always
    * and Permitted codes keep the given value.
    */
   public ErrorException( String msg, @NotNull ErrorCode errorCode, int badResourceID ) {
      super(msg);
      this.errorCode = errorCode;
      if ( errorCode.isBadValueIllegal() ) {
         throw new IllegalArgumentException("A bad resourceID was incorrectly specified for error " + errorCode);
      }
      this.badResourceID = badResourceID;
   }

   @NotNull
   public ErrorCode getErrorCode() {
      return errorCode;
   }

   public int getBadValue() { return badResourceID; }

   /**
    * Writes the error to the client's connector and logs the message
    */
   public void sendAndLog( @NotNull Request request ) {
      IRawError rawError = getRawError( request );
      request.getClient().writeError( rawError,  getMessage() );
   }

   public IRawError getRawError( @NotNull Request request ) {
      return getRawError( request.getClientIndex(), request.getSequenceNumber(), request.getClientRequestOpcode(), getMinorOpcode( request ) );
   }

   /**
    * Creates an error envelope suitable for returning to the client as a result of processing the specified rawRequest envelope
    *
    * @param rawRequest The request that caused the error to be raised during processing
    * @return Return an envelope that wraps the error.
    */
   public XResponseEnvelope<? extends RawError> createErrorEnvelope( int serverIndex, @NotNull RawRequest rawRequest ) {
      XResponseEnvelope<? extends RawError> result;
      // Only Never codes use the short form. Permitted codes take the else branch and always carry
      // badResourceID, which is 0 if none was supplied.
      if ( errorCode.isBadValueIllegal() ) {
         result = ErrorNoBadIDEnvelope.create( serverIndex, rawRequest.clientIndex, errorCode.ordinal(),
                                               rawRequest.sequenceNumber, getMinorOpcode( rawRequest ),
                                               rawRequest.getOpcodeNum() );
      }
      else {
         result = ErrorWithBadIDEnvelope.create( serverIndex, rawRequest.clientIndex, errorCode.ordinal(),
                                                 rawRequest.sequenceNumber, badResourceID,
                                                 getMinorOpcode( rawRequest ), rawRequest.getOpcodeNum() );
      }
      return result;
   }

   /** Returns the minor opcode for the specified request, if any. */
   private int getMinorOpcode( @NotNull CommonRequest request ) {
      // Core requests report minor opcode 0.
      int minorOpCode = 0;
      //If it's an extension request, then we should compute a valid minor opcode, else leave it at 0.
      if (request instanceof ExtensionRequest) {
         minorOpCode = ((ExtensionRequest)request).getMinorOpcodeOrdinal();
      }
      return minorOpCode;
   }

   private IRawError getRawError( int clientIndex, long sequenceNumber, @NotNull OpCode majorOpCode, int minorOpcode ) {
      IRawError result;
      // This makes the same form choice as createErrorEnvelope, so the raw error and the envelope
      // agree.
      if ( errorCode.isBadValueIllegal() ) {
         result = new RawErrorNoBadID( clientIndex, errorCode.ordinal(), sequenceNumber, minorOpcode, majorOpCode.ordinal() );
      }
      else {
         result = new RawErrorWithBadID( clientIndex, errorCode.ordinal(), sequenceNumber, badResourceID, minorOpcode, majorOpCode.ordinal() );
      }
      return result;
   }

   /**
    * Equality uses only the code and the bad value, so two exceptions that differ only in message
    * are equal.
    */
   @Override
   public boolean equals( Object o ) {
      if (this == o) {
         return true;
      }
      if (o == null || getClass() != o.getClass()) {
         return false;
      }

      ErrorException that = (ErrorException)o;

      //noinspection PointlessBooleanExpression,SimplifiableIfStatement
      if (badResourceID != that.badResourceID) {
         return false;
      }
      return errorCode == that.errorCode;

   }

   @Override
   public int hashCode() {
      int result = errorCode.hashCode();
      // Combines the same two fields as equals, keeping hashCode consistent with it.
      result = 31 * result + badResourceID;
      return result;
   }
}
