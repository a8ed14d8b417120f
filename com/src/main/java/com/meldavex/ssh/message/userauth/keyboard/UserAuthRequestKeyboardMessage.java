package com.meldavex.ssh.message.userauth.keyboard;

import com.meldavex.security.util.SshBuffer;
import com.meldavex.ssh.message.FieldVisitor;
import com.meldavex.ssh.message.userauth.UserAuthRequestMessage;

/**
 * Keyboard-interactive auth request, always for the "ssh-connection" service.
 */
public class UserAuthRequestKeyboardMessage extends UserAuthRequestMessage
{
  private byte[] language;
  private byte[] submethods;
  

  /**
   *
   * @param user String
   * @param language String
   * @param submethods String
   */
  public UserAuthRequestKeyboardMessage(String user, String language, String submethods)
  {
    // Strings become bytes via convertToBytes before they reach the byte[] constructor.
    this(convertToBytes(user),convertToBytes(language),convertToBytes(submethods));
  }


  /**
   *
   * @param user byte[]
   * @param language byte[]
   * @param submethods byte[]
   */
  public UserAuthRequestKeyboardMessage(byte[] user, byte[] language, byte[] submethods)
  {
    super(user,convertToBytes("ssh-connection"),convertToBytes("keyboard-interactive"));

    this.language   = language;
    this.submethods = submethods;
    
  }
  
  
  /**
   * Returns the total size in bytes of this message's payload minus the padding
   * @return int
   */
  public int getPayloadSize()
  {    
    // This must match write(): the base request fields, then the language and submethods strings.
    return super.getPayloadSize()+ 
           SshBuffer.getStringSize(language)+SshBuffer.getStringSize(submethods);
  }     
  
    
  /**
   * Write the message to the SshBuffer for encryption, etc. Used by the transport 
   * layer when sending the packet to the peer.
   * @param buffer SshBuffer
   */
  public void write(SshBuffer buffer)
  {
    // language and submethods follow the base fields in this fixed order. Swapping them changes
    // what the peer reads.
    super.write(buffer);
    
    buffer.putString(language);
    buffer.putString(submethods);    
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
      visitor.visit("language",convertToString(language));
      visitor.visit("submethods",convertToString(submethods));
    }
  }
}
