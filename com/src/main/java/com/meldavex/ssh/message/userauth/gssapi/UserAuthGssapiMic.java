/*
 * Carries a GSSAPI MIC as one SSH string written after Message's fields. zeroize lets the holder
 * clear the bytes once they are no longer needed.
 */
package com.meldavex.ssh.message.userauth.gssapi;

import com.meldavex.security.util.SshBuffer;
import com.meldavex.ssh.message.FieldVisitor;
import com.meldavex.ssh.message.Message;
import com.meldavex.ssh.util.BufferUtils;

/*
byte              SSH_MSG_USERAUTH_GSSAPI_MIC
string            MIC
*/
public class UserAuthGssapiMic extends Message {
   
   public final static int SSH_MSG_USERAUTH_GSSAPI_MIC = 66;
   
   private byte[] mic;
   
   public UserAuthGssapiMic(byte[] mic) {
      super(SSH_MSG_USERAUTH_GSSAPI_MIC);
      this.mic = mic;
   }

   @Override
   public String getMessageName() {
      return "SSH_MSG_USERAUTH_GSSAPI_MIC(66)";
   }

   @Override
   public int getPayloadSize() {
      return super.getPayloadSize() + SshBuffer.getStringSize(mic);
   }

   @Override
   public void write(SshBuffer buffer) {
      super.write(buffer);
      buffer.putString(mic);
   }
   
   @Override
   protected void visitFields(FieldVisitor visitor, int level) {
      super.visitFields(visitor, level);
      visitor.visit("mic", "<ommitted>");
   }
   
   /**
    * The field holds the caller's array rather than a copy, so whatever BufferUtils.zeroize does
    * to it also reaches the array passed to the constructor. A null mic is skipped.
    */
   public void zeroize() {
      if (mic != null)
         BufferUtils.zeroize(mic);
   }
}
