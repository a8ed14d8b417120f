package com.meldavex.rx.fsprotocol.factory.error;

import com.meldavex.rx.fsprotocol.raw.error.FSErrorCode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates a {@link IErrorFactory} instance based on the specified protocol error code.  {@link IErrorFactory} represents a factory
 * to construct {@link FSErrorEnvelope} instances based on the protocol error code.
 * <P>
 *    This class uses Singleton pattern.
 * </P>
 */
public final class FSErrorVector implements IErrorVector {
   /**
    * Created once, when the class loads; getDefault always returns this same object.
    */
   @NotNull
   private static final FSErrorVector instance = new FSErrorVector();

   /**
    * Singleton instance of an {@link FSErrorVector} instance.
    */
   public static FSErrorVector getDefault() {
      return FSErrorVector.instance;
   }

   private final IErrorVector vector;


   private FSErrorVector() {
      // Every lookup is handed to the shared ErrorVector; this class only adds the mapping from
      // numbers to codes.
      this.vector = ErrorVector.instance;
   }

   /**
    * Construct a enveloped error based on the specified protocol error code.
    * @param errorCodeNum protocol error code integer representation
    * @return a {@link IErrorFactory}
    */
   public IErrorFactory getFactory(int errorCodeNum) {
      // The code may be null, as marked @Nullable. Because ErrorVector switches on it, a null code
      // is not passed on; null is returned for an unknown code.
      FSErrorCode errorCode = getErrorCodeForProtocol(errorCodeNum);
      if (errorCode == null) {
         return null;
      }
      return this.vector.getFactory(errorCode);
   }

   @Override
   public IErrorFactory getFactory(FSErrorCode errorCode) {
      return this.vector.getFactory(errorCode);
   }


   /**
    * Return FSErrorCode for error code sent by the server.
    */
   @Nullable
   private FSErrorCode getErrorCodeForProtocol(int errorCode) {
      return FSErrorCode.getErrorCode(errorCode);
   }


}
