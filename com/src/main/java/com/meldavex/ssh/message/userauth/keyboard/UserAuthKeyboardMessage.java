package com.meldavex.ssh.message.userauth.keyboard;

import com.meldavex.ssh.message.Message;

/**
 * Type 60 is also used by PASSWD_CHANGEREQ and PK_OK. Decoding depends on which method is in
 * progress.
 */
public abstract class UserAuthKeyboardMessage extends Message
{
  public static final int SSH_MSG_USERAUTH_INFO_REQUEST  = 60;
  public static final int SSH_MSG_USERAUTH_INFO_RESPONSE = 61;


  /**
   * Create a message for the given type.
   * @param type int
   */
  public UserAuthKeyboardMessage(int type)
  {
    super(type);
  }
}
