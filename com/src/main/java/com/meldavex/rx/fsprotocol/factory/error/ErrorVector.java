package com.meldavex.rx.fsprotocol.factory.error;

import com.meldavex.rx.fsprotocol.envelope.error.AccessContextErrorEnvelope;
import com.meldavex.rx.fsprotocol.envelope.error.AllocErrorEnvelope;
import com.meldavex.rx.fsprotocol.envelope.error.EventMaskErrorEnvelope;
import com.meldavex.rx.fsprotocol.envelope.error.FontErrorEnvelope;
import com.meldavex.rx.fsprotocol.envelope.error.FormatErrorEnvelope;
import com.meldavex.rx.fsprotocol.envelope.error.IDChoiceErrorEnvelope;
import com.meldavex.rx.fsprotocol.envelope.error.ImplementationErrorEnvelope;
import com.meldavex.rx.fsprotocol.envelope.error.LengthErrorEnvelope;
import com.meldavex.rx.fsprotocol.envelope.error.NameErrorEnvelope;
import com.meldavex.rx.fsprotocol.envelope.error.RangeErrorEnvelope;
import com.meldavex.rx.fsprotocol.envelope.error.RequestErrorEnvelope;
import com.meldavex.rx.fsprotocol.envelope.error.ResolutionErrorEnvelope;
import com.meldavex.rx.fsprotocol.raw.error.FSErrorCode;

/**
 * Creates a {@link IErrorFactory} instance based on the specified protocol error code.  {@link IErrorFactory} represents a factory
 * to construct {@link FSErrorEnvelope} instances based on the protocol error code.
 * <P>
 *    This class uses Singleton pattern.
 * </P>
 */
public final class ErrorVector implements IErrorVector {
   
   /**
    * ErrorVector holds no state, so this one shared instance can serve every caller.
    */
   public static final ErrorVector instance = new ErrorVector();


   /**
    * Construct a enveloped error based on the specified protocol error code.
    * @param errorCode  protocol error code
    * @return a {@link IErrorFactory}
    */
   @Override
   public IErrorFactory getFactory(FSErrorCode errorCode) {
      // Switching on an enum calls its ordinal, so a null errorCode throws NullPointerException
      // here instead of reaching the null return below.
      switch (errorCode) {
         case Request: return RequestErrorEnvelope.factory;
         case Format: return FormatErrorEnvelope.factory;
         case Font: return FontErrorEnvelope.factory;
         case Range: return RangeErrorEnvelope.factory;
         case EventMask: return  EventMaskErrorEnvelope.factory;
         case AccessContext: return AccessContextErrorEnvelope.factory;
         case IDChoice: return IDChoiceErrorEnvelope.factory;
         case Name: return NameErrorEnvelope.factory;
         case Resolution: return ResolutionErrorEnvelope.factory;
         case Alloc: return AllocErrorEnvelope.factory;
         case Length: return LengthErrorEnvelope.factory;
         case Implementation: return ImplementationErrorEnvelope.factory;
      }
      
      // Any FSErrorCode constant without a case above lands here, so callers must handle a null
      // factory.
      return null;
   }
   

}
