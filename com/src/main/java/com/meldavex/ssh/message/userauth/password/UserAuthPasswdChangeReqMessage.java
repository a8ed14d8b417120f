package com.meldavex.ssh.message.userauth.password;

import com.meldavex.security.util.SshBuffer;
import com.meldavex.ssh.message.FieldVisitor;
import com.meldavex.ssh.message.Message;

/**
 * An SSH_MSG_USERAUTH_PASSWD_CHANGEREQ message
 */
public class UserAuthPasswdChangeReqMessage extends Message
{
  /**
   * Same type number as INFO_REQUEST and PK_OK. It is valid only while password auth is in
   * progress.
   */
  public static final int SSH_MSG_USERAUTH_PASSWD_CHANGEREQ = 60;

  private byte[] prompt;
  private byte[] language;


  /**
   * Create a new SSH_MSG_USERAUTH_PASSWD_CHANGEREQ message
   * @param prompt prompt to be shown to the user
   * @param language language in which the prompt is specified
   */
  public UserAuthPasswdChangeReqMessage(byte[] prompt, byte[] language)
  {
    super(SSH_MSG_USERAUTH_PASSWD_CHANGEREQ);

    // Both arrays are stored as given, without copying.
    this.prompt = prompt;
    this.language = language;
  }


  /**
   * Get the user prompt
   * @return the prompt
   */
  public String getPrompt()
  {
    return convertToString(prompt);
  }


  /**
   * Get the user prompt language
   * @return the language
   */
  public String getLanguage()
  {
    return convertToString(language);
  }

  
  /**
   * Returns a string representation of this message's type
   * @return String
   */
  public String getMessageName()
  {
    return "SSH_MSG_USERAUTH_PASSWD_CHANGEREQ("+SSH_MSG_USERAUTH_PASSWD_CHANGEREQ+")";
  }
  

  /**
   * Returns the total size in bytes of this message's payload minus the padding
   * @return int
   */
  public int getPayloadSize()
  {
    // This must match write(): prompt string, then language string.
    return super.getPayloadSize()+SshBuffer.getStringSize(prompt)+SshBuffer.getStringSize(language);
  }


  /**
   * Write the message to the SshBuffer for encryption, etc. Used by the transport
   * layer when sending the packet to the peer.
   * @param buffer SshBuffer
   */
  public void write(SshBuffer buffer)
  {
     super.write(buffer);

     buffer.putString(prompt);
     buffer.putString(language);   
  }


  /**
   * Display the message and it's properties.
   * @param visitor FieldVisitor
   * @param level int
   */
  protected void visitFields(FieldVisitor visitor, int level)
  {
    super.visitFields(visitor,level);

    // Prompt and language are shown only at level 5 or above.
    if (level>=5)
    {
      visitor.visit("prompt",convertToString(prompt));
      visitor.visit("language",convertToString(language));
    }
  }


  /**
   * Read a SSH_MSG_USERAUTH_PASSWD_CHANGEREQ message from the buffer
   * @param buffer the buffer
   * @return UserAuthPasswdChangeReqMessage the message
   */
  public static UserAuthPasswdChangeReqMessage read(SshBuffer buffer)
  {
    UserAuthPasswdChangeReqMessage msg;

    // Java evaluates arguments left to right, so the first string read becomes the prompt and the
    // second the language, matching write().
    msg = new UserAuthPasswdChangeReqMessage(buffer.getString(),buffer.getString());

    return msg;
  }

}
