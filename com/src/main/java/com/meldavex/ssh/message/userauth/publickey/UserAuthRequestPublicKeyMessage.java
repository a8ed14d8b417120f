package com.meldavex.ssh.message.userauth.publickey;

import com.meldavex.security.util.SshBuffer;
import com.meldavex.ssh.message.FieldVisitor;
import com.meldavex.ssh.message.userauth.UserAuthRequestMessage;

/**
 * Public key auth request. Without a signature it only asks whether the key would be accepted.
 */
public class UserAuthRequestPublicKeyMessage extends UserAuthRequestMessage
{  
  private byte[] algorithmName;
  private byte[] publicKey;
  private byte[] signature;


  /**
   * Create a new Public Key message for lookup authentication. 
   * @param user byte[]
   * @param algorithmName byte[]
   * @param publicKey byte[]
   */
  public UserAuthRequestPublicKeyMessage(byte[] user, byte[] algorithmName, byte[] publicKey)
  {
    // A null signature makes this a query: the flag is false and no signature string is written.
    this(user,algorithmName,publicKey,null);
  }


  /**
   * Create a new public key message for signature authentication. 
   * @param user byte[]
   * @param algorithmName byte[]
   * @param publicKey byte[]
   * @param signature byte[]
   */
  public UserAuthRequestPublicKeyMessage(byte[] user, byte[] algorithmName,
                                         byte[] publicKey, byte[] signature)
  {
    super(user,convertToBytes("ssh-connection"),convertToBytes("publickey"));

    this.algorithmName = algorithmName;
    this.publicKey     = publicKey;
    this.signature     = signature;     
  }
  
  
  /**
   * Returns the total size in bytes of this message's payload minus the padding
   * @return int
   */
  public int getPayloadSize()
  {
    // The 1 is the boolean flag. The signature adds its string size only when present.
    return super.getPayloadSize()+1+
          SshBuffer.getStringSize(algorithmName)+
          SshBuffer.getStringSize(publicKey)+
          (signature!=null?SshBuffer.getStringSize(signature):0);
  }     
  
    
  /**
   * Write the message to the SshBuffer for encryption, etc. Used by the transport 
   * layer when sending the packet to the peer.
   * @param buffer SshBuffer
   */
  public void write(SshBuffer buffer)
  {   
    super.write(buffer);
    
    // The flag must come before the algorithm and key, and be true exactly when a signature
    // follows them.
    buffer.putBoolean(signature!=null);
    buffer.putString(algorithmName);
    buffer.putString(publicKey);
    
    if (signature!=null)
    {
      buffer.putString(signature);
    }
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
      // Key and signature are never shown. Only the algorithm name is.
      visitor.visit("public-key","<omitted>");      
      visitor.visit("signature","<omitted>");
    }
  }
  
}
