/*
 * Holds the two 16-bit version numbers a client sends in an XKeyboard UseExtension request. The
 * constructor tags the object with the X_KEYBOARD opcode and the XkbUseExtension minor opcode
 * through RawExtensionRequest. equals, hashCode and tracing all cover both numbers, and
 * createRealRequest turns the object into an XkbUseExtensionRequest for the given client.
 */
package com.meldavex.rx.xserver.clientconnector.request.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode;
import com.meldavex.rx.xserver.extensions.xkeyboard.request.XkbUseExtensionRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawXkbUseExtensionRequest extends RawExtensionRequest<XKeyboardOpCode>
{
   @CARD16 public final int wantedMajor;
   @CARD16 public final int wantedMinor;

   public RawXkbUseExtensionRequest(int clientIndex, long sequenceNumber, int wantedMajor, int wantedMinor)
   {
      super(clientIndex, OpCode.X_KEYBOARD, XKeyboardOpCode.XkbUseExtension, sequenceNumber);

      this.wantedMajor = wantedMajor;
      this.wantedMinor = wantedMinor;
   }

   /**
    * Two requests are equal only if the superclass state matches and both the major and minor
    * versions match.
    */
   @Override public boolean equals(Object o)
   {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      if (!super.equals(o)) return false;

      RawXkbUseExtensionRequest that = (RawXkbUseExtensionRequest)o;
      return wantedMajor == that.wantedMajor && wantedMinor == that.wantedMinor;
   }

   @Override public int hashCode()
   {
      int result = super.hashCode();
      result = 31 * result + wantedMajor;
      result = 31 * result + wantedMinor;
      return result;
   }

   @Override protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
   {
      protocolDebugBuilder.decimal("wanted-major", wantedMajor);
      protocolDebugBuilder.decimal("wanted-minor", wantedMinor);
   }

   /**
    * The Nullable annotation comes from the contract this overrides; this body always returns a
    * new object.
    */
   @Nullable @Override public Request createRealRequest(Client client)
   {
      return new XkbUseExtensionRequest(client, this);
   }
}
