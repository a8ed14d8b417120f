/*
 * Holds a decoded BigFont QueryFont request: a fontable and a CARD32 flags word, plus the client
 * index and sequence number passed to RawExtensionRequest with the BIG_FONT and BigFontQueryFont
 * opcodes. createRealRequest wraps the record in a BigFontQueryFontRequest for a given Client, and
 * isQuery always returns true. equals and hashCode cover both fields and the superclass state, and
 * traceExtensionRequestData writes them to a ProtocolDebugBuilder.
 */
package com.meldavex.rx.xserver.clientconnector.request.bigfont;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawFONTABLE;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.bigfont.protocol.BigFontOpCode;
import com.meldavex.rx.xserver.extensions.bigfont.request.BigFontQueryFontRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

//----------------------------------------------------------------------------------------------------------------------

public class RawBigFontQueryFontRequest extends RawExtensionRequest<BigFontOpCode>
{
   /**
    * Must be non-null: equals, hashCode and tracing call methods on it without checking.
    */
   @NotNull
   public final RawFONTABLE fontable;

   /**
    * CARD32 stored in a signed int, so values from 0x80000000 up appear negative.
    */
   @CARD32   
   public final int         flags;

//---------------------------------------------------------------------------------------------------------------------

   
   
   
   public RawBigFontQueryFontRequest(int oldClientIndex,
                                     long sequenceNumber,
                                     @NotNull RawFONTABLE fontable,
                                     int flags)
   {
      // Only the client index and sequence number vary; the opcodes are fixed here.
      super(oldClientIndex,
            OpCode.BIG_FONT,
            BigFontOpCode.BigFontQueryFont,
            sequenceNumber);

      this.fontable = fontable;
      this.flags = flags;
      
   }

//----------------------------------------------------------------------------------------------------------------------
   
   @NotNull
   @Override
   public BigFontQueryFontRequest createRealRequest(Client client)
   {
      return new BigFontQueryFontRequest(client, this);
   }

//---------------------------------------------------------------------------------------------------------------------

   
   
   @Override
   protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
   {
      fontable.debugString(protocolDebugBuilder);
      protocolDebugBuilder.decimal("flags", flags);
   }

   /**
    * Overridden to return true unconditionally for this request.
    */
   @Override
   public boolean isQuery()
   {
      return true;
   }

//----------------------------------------------------------------------------------------------------------------------

   @Override
   public boolean equals(@Nullable Object o)
   {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      if (!super.equals(o)) return false;

      RawBigFontQueryFontRequest that = (RawBigFontQueryFontRequest) o;

      // The int comparison goes first, so differing flags settle the result without calling
      // fontable.equals.
      return flags == that.flags && fontable.equals(that.fontable);
   }

//----------------------------------------------------------------------------------------------------------------------

   @Override
   public int hashCode()
   {
      // Combines the superclass hash with the same two fields that equals compares, keeping equal
      // requests on equal hashes.
      int result = super.hashCode();
      result = 31 * result + fontable.hashCode();
      result = 31 * result + flags;
      return result;
   }

//---------------------------------------------------------------------------------------------------------------------

}
