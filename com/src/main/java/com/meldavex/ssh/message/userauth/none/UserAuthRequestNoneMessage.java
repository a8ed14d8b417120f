package com.meldavex.ssh.message.userauth.none;

import com.meldavex.ssh.message.userauth.UserAuthRequestMessage;

/**
 * The none method adds no fields of its own, so the base request layout is the whole message.
 */
public class UserAuthRequestNoneMessage extends UserAuthRequestMessage
{
  public static final String NONE = "none";


  /**
   * Create a new None message request.
   * @param user String the username
   */
  public UserAuthRequestNoneMessage(String user)
  {
    super(convertToBytes(user),convertToBytes("ssh-connection"),convertToBytes(NONE));
  }
}
