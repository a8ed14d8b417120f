package com.meldavex.ssh.client.sftp;

import com.meldavex.ssh.message.Message;

/**
 * An SFTP request as it is logged: its packet type and up to two path or handle parameters.
 */
public class Request {
  private final int mType;
  private final byte[] mParam1;
  private final byte[] mParam2;

  public Request(int type, byte[] param1, byte[] param2) {
    mType = type;
    mParam1 = param1;
    mParam2 = param2;
  }

  public int getType() {
    return mType;
  }

  public byte[] getParam1() {
    return mParam1;
  }

  public byte[] getParam2() {
    return mParam2;
  }

  public String toString() {
    StringBuilder sb = new StringBuilder("SFTP request ");
    sb.append(Response.getTypeName(mType));
    if ( mParam1 != null )
      sb.append(' ').append(Message.convertToString(mParam1));
    if ( mParam2 != null )
      sb.append(' ').append(Message.convertToString(mParam2));
    return sb.toString();
  }
}
