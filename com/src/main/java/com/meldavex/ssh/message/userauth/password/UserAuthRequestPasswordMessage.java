package com.meldavex.ssh.message.userauth.password;

import com.meldavex.security.util.SshBuffer;
import com.meldavex.ssh.message.FieldVisitor;
import com.meldavex.ssh.message.userauth.UserAuthRequestMessage;
import com.meldavex.ssh.util.BufferUtils;

/**
 * Password auth request. The flag byte says whether a new password follows.
 */
public class UserAuthRequestPasswordMessage extends UserAuthRequestMessage
{
  private byte[] password;
  private byte[] newPassword;


  /**
   * Create a new request password authentication message.
   * @param user byte[]
   * @param password byte[]
   * @param newPassword byte[]
   */
  public UserAuthRequestPasswordMessage(byte[] user, byte[] password, byte[] newPassword)
  {
    super(user,convertToBytes("ssh-connection"),convertToBytes("password"));

    // The message holds its own copies, so zeroize() wipes these and leaves the caller's arrays
    // alone.
    this.password    = BufferUtils.copy(password);
    this.newPassword = BufferUtils.copy(newPassword);     
  }  
  
  
  /**
   * Returns the total size in bytes of this message's payload minus the padding
   * @return int
   */
  public int getPayloadSize()
  {
    // The 1 is the boolean flag. The new password adds its string size only when present.
    return super.getPayloadSize()+
           1+
           SshBuffer.getStringSize(password)+
           (newPassword!=null?SshBuffer.getStringSize(newPassword):0);
  }     
  
    
  /**
   * Write the message to the SshBuffer for encryption, etc. Used by the transport 
   * layer when sending the packet to the peer.
   * @param buffer SshBuffer
   */
  public void write(SshBuffer buffer)
  {
    super.write(buffer);

    // The flag comes first and is true only when a new password is appended after the current one.
    buffer.putBoolean(newPassword!=null);
    buffer.putString(password);

    if (newPassword!=null)
    {
      buffer.putString(newPassword);    
    }
  }

  
  /**
   * Zeroize any password references in the message
   */
  public void zeroize()
  {
    // Call this once the message has been written. Afterward, write() would send zeroed bytes.
    BufferUtils.zeroize(newPassword);
    BufferUtils.zeroize(password);  
  }
  

  /**
   * Display the message and it's properties.
   * @param visitor FieldVisitor
   * @param level int
   */
  protected void visitFields(FieldVisitor visitor, int level)
  {
    super.visitFields(visitor,level);
    
    if (level>=5)
    {
      // Passwords are never passed to the visitor.
      visitor.visit("new-password","<omitted>");
      visitor.visit("password","<omitted>");
    }
  }
  
}
