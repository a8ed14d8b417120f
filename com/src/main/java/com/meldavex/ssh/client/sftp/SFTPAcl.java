package com.meldavex.ssh.client.sftp;

import com.meldavex.ssh.message.Message;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * The access control list of a file attribute block (SFTP version 4 and later): a count of
 * entries, each with its type, flags, access mask and the principal it applies to.
 */
public class SFTPAcl {
  private final Ace[] mAces;

  public SFTPAcl(ByteBuffer bb) {
    int count = bb.getInt();
    // each entry carries three four-byte fields and a string length
    if ( count < 0 || count > bb.remaining() / 16 )
      throw new BufferUnderflowException();
    mAces = new Ace[count];
    for ( int i = 0; i < count; i++ ) {
      int type = bb.getInt();
      int flags = bb.getInt();
      int mask = bb.getInt();
      int length = bb.getInt();
      if ( length < 0 || length > bb.remaining() )
        throw new BufferUnderflowException();
      byte[] who = new byte[length];
      bb.get(who);
      mAces[i] = new Ace(type, flags, mask, Message.convertToString(who));
    }
  }

  public Ace[] getAces() {
    return mAces.clone();
  }

  public String toString() {
    StringBuilder sb = new StringBuilder();
    for ( int i = 0; i < mAces.length; i++ ) {
      if ( i > 0 )
        sb.append(", ");
      sb.append(mAces[i]);
    }
    return sb.toString();
  }

  /**
   * One access control entry. Type 0 allows, 1 denies, 2 audits and 3 alarms.
   */
  public static class Ace {
    private final int mType;
    private final int mFlags;
    private final int mMask;
    private final String mWho;

    public Ace(int type, int flags, int mask, String who) {
      mType = type;
      mFlags = flags;
      mMask = mask;
      mWho = who;
    }

    public int getType() {
      return mType;
    }

    public int getFlags() {
      return mFlags;
    }

    public int getMask() {
      return mMask;
    }

    public String getWho() {
      return mWho;
    }

    public String toString() {
      return mWho + ":" + mType + "/0x" + Integer.toHexString(mFlags) + "/0x" + Integer.toHexString(mMask);
    }
  }
}
