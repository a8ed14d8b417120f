/*
 * Pairs a file name with its SFTPAttrs, either given directly or parsed from a directory-listing
 * entry in a ByteBuffer, and forwards every attribute query to that SFTPAttrs. For protocol
 * version 3 and below, the entry also carries a server-formatted listing line, which getRawFormat
 * decodes. Otherwise, or when the object is built from a name and attributes, getRawFormat builds
 * an ls-style line from the attributes. Byte arrays are decoded with the caller's charset, falling
 * back to UTF-8 and then to the platform default.
 */
package com.meldavex.ssh.client.sftp;

import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.util.Date;

public class SFTPFile {
  private final byte[] mFileName;
  private final SFTPAttrs mAttributes;
  /**
   * Null whenever no listing line was received; getRawFormat uses that to decide whether to build
   * one.
   */
  private final byte[] mRawFormat;
  
  public SFTPFile(byte[] filename, SFTPAttrs attrs) {
    mFileName = filename;
    mAttributes = attrs;
    mRawFormat = null;
  }
  
  /**
   * Reads the name, then (for version 3 and below) the listing line, then the attributes, matching
   * the entry's field order and leaving the buffer just past the attributes.
   */
  public SFTPFile(ByteBuffer bb, int serverVersion) {
    mFileName = readString(bb);
    
    if ( serverVersion <= 3 ) {
      mRawFormat = readString(bb);
    }
    else {
      mRawFormat = null;
    }
    
    mAttributes = new SFTPAttrs(bb, serverVersion);  
  }
  
  public byte[] getFileName() {
    return mFileName;
  }

  public String getRawFormat(String charset) {
    if ( mRawFormat == null ) {
      return makeRawFormat(charset);
    }
    else {
      return encodeBytes(mRawFormat, charset);
    }
  }
  
  public byte getType() {
    return mAttributes.getType();
  }

  public int getUID() {
    return mAttributes.getUID();
  }
  
  public int getGID() {
    return mAttributes.getGID();
  }
  
  public byte[] getOwner() {
    return mAttributes.getOwner();
  }
  
  public byte[] getGroup() {
    return mAttributes.getGroup();
  }
  
  public int getPermissions() {
    return mAttributes.getPermissions();
  }
  
  public String getPermissionsString() {
    return mAttributes.getPermissionsString();
  }
  
  public long getModifiedTime() {
    return mAttributes.getModifiedTime();
  }
  
  public long getAccessTime() {
    return mAttributes.getAccessTime();
  }
  
  public long getCreateTime() {
    return mAttributes.getCreateTime();
  }
  
  public long getSize() {
    return mAttributes.getSize();
  }
  
  public SFTPAcl getACL() {
    return mAttributes.getACL();
  }
  
  public int getAttribBits() {
    return mAttributes.getAttribBits();
  }
  
  public boolean isDirectory() {
    return mAttributes.isDirectory();
  }
  
  private String makeRawFormat(String charset) {
    // Builds an ls-style line: permissions, owner, group, size, date, name
    StringBuffer sb = new StringBuffer();
    sb.append(mAttributes.getPermissionsString());
    sb.append(' ');
    // A UID other than -1 means numeric ids were sent, so the number is shown; otherwise the owner
    // name is shown through cutOffString.
    if ( mAttributes.getUID() != -1 ) {
      sb.append(formatInteger(mAttributes.getUID(), 8));
    }
    else {
      sb.append( cutOffString(mAttributes.getOwner(), 8, charset) );
    }
    sb.append(' ');
    if ( mAttributes.getGID() != -1 ) {
      sb.append(formatInteger(mAttributes.getGID(), 8));
    }
    else {
      sb.append(cutOffString(mAttributes.getGroup(), 8, charset));
    }
    sb.append(' ');
    // A missing size of -1 prints as "      -1".
    sb.append(formatInteger(mAttributes.getSize(), 8));
    sb.append(' ');
    
    // The modified time is in seconds, so it is scaled to milliseconds for Date; only the date is
    // shown, not the time of day.
    long millis = mAttributes.getModifiedTime() * 1000;    
    sb.append(DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(millis)));
    sb.append(' ');
    sb.append(encodeBytes(mFileName, charset));
    
    return sb.toString();    
  }
 
  /**
   * Utility function to format a name as a fixed-width string, dropping any part from '@' on.
   */
  private static String cutOffString(byte[] value, int length, String charset) {
    // For example, "user@host" becomes "user    " (8 wide), "@host" becomes "0       ", and a
    // 10-character name is cut to its first 8 characters; spaces become underscores so the column
    // stays one token.
    StringBuffer sb = new StringBuffer(length);
    String full = encodeBytes(value, charset);
    int at = full.indexOf('@');
    if ( at == 0 ) {
      full = "0";
    }
    else if ( at > 0 ) {
      full = full.substring(0, at);
    }
    
    full = full.replace(' ', '_');
    sb.append(full);
    
    int sp = length - sb.length();
    if ( sp > 0 ) {
      for ( int i =0; i < sp; i++ ) {
        sb.append(' ');
      }
    }
    else {
      // string is too long
      sb.setLength(length);
    }
    
    return sb.toString();
  }
  
  /**
   * Utility function to format a long as a padded string. 
   */
  private static String formatInteger(long value, int length) {
    // Right-aligns the digits: 1234 at width 8 gives "    1234", while 1234567890 keeps only its
    // leading digits, "12345678".
    StringBuffer sb = new StringBuffer(length);
    sb.append(value);
    
    int sp = length - sb.length();
    if ( sp > 0 ) {
      for ( int i =0; i < sp; i++ ) {
        sb.insert(0, ' ');
      }
    }
    else {
      // string is too long
      sb.setLength(length);
    }
    
    return sb.toString();
  }
  
  /**
   * Read a length-prefixed string from the given ByteBuffer.
   */
  private static byte[] readString(ByteBuffer bb) {
    // First four bytes are the string length
    int length = bb.getInt();
    // Same bounds check as in SFTPAttrs, so a bad length throws BufferUnderflowException before
    // any allocation.
    if ( length < 0 || length > bb.remaining() )
      throw new BufferUnderflowException();
    byte[] bytes = new byte[length];
    bb.get(bytes);
    return bytes;
  }
  
  private static String encodeBytes(byte[] bytes, String charset) {
    String rv = "";
    
    try {
      // A charset name the runtime does not know raises UnsupportedEncodingException, which
      // triggers the fallbacks below.
      rv = new String(bytes, charset);
    }
    catch (UnsupportedEncodingException e) {
      try {
        // attempt to use UTF-8 when charset is not valid
        rv = new String(bytes, "UTF-8");
      }
      catch (UnsupportedEncodingException ouch) {
        // fall back to default encoding
        rv = new String(bytes);
      }
    }
    
    return rv;
  }
  
}
