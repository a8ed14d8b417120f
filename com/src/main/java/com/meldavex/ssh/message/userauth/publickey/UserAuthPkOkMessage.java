package com.meldavex.ssh.message.userauth.publickey;

import com.meldavex.security.util.SshBuffer;
import com.meldavex.ssh.message.FieldVisitor;
import com.meldavex.ssh.message.Message;

/**
 * Reply that a queried public key is acceptable. It shares type 60 with other method-specific
 * messages.
 */
public class UserAuthPkOkMessage extends Message
{
  public static final int SSH_MSG_USERAUTH_PK_OK = 60;

  private byte[] algorithmName;
  private byte[] publicKeyBlob;


  /**
   * Create a new SSH_MSG_USERAUTH_PK_OK message
   * @param algorithmName byte[]
   * @param publicKeyBlob byte[]
   */
  public UserAuthPkOkMessage(byte[] algorithmName, byte[] publicKeyBlob)
  {
    super(SSH_MSG_USERAUTH_PK_OK);

    // The arrays are stored as given, without copying.
    this.algorithmName = algorithmName;
    this.publicKeyBlob = publicKeyBlob;
  }


  /**
   * Returns a string representation of this message's type
   * @return String
   */
  public String getMessageName()
  {
    return "SSH_MSG_USERAUTH_PK_OK("+SSH_MSG_USERAUTH_PK_OK+")";
  }


  /**
   * Returns the total size in bytes of this message's payload minus the padding
   * @return int
   */
  public int getPayloadSize()
  {
    // This must match write(): algorithm string, then key blob string.
    return super.getPayloadSize()+
           SshBuffer.getStringSize(algorithmName)+
           SshBuffer.getStringSize(publicKeyBlob);
  }


  /**
   * Write the message to the SshBuffer for encryption, etc. Used by the transport
   * layer when sending the packet to the peer.
   * @param buffer SshBuffer
   */
  public void write(SshBuffer buffer)
  {
    super.write(buffer);
    
    buffer.putString(algorithmName);
    buffer.putString(publicKeyBlob);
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
      visitor.visit("algorithm",convertToString(algorithmName));
      // The key blob is never shown. Only the algorithm name is shown.
      visitor.visit("public-key","<omitted>");
    }
  }


  /**
   * Read an SSH_MSG_USERAUTH_PK_OK message from the given buffer
   * @param messageBuffer the buffer
   * @return UserAuthPkOkMessage the message
   */
  public static UserAuthPkOkMessage read(SshBuffer messageBuffer)
  {
    UserAuthPkOkMessage msg;

    // Arguments are evaluated left to right, so the algorithm name is read before the key blob.
    msg = new UserAuthPkOkMessage(messageBuffer.getString(),messageBuffer.getString());

    return msg;
  }
  
}
