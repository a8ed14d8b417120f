/*
 * Decodes one SFTP attribute block from a ByteBuffer into immutable fields, reading each optional
 * part only when its bit is set in the leading flags word and the server version allows it. The
 * constructor reads fields strictly in wire order, so each branch must consume exactly the bytes
 * that were sent, or every later field is misaligned. Absent numeric values become -1 (0 for
 * permissions and attribute bits), and absent owner and group become empty arrays. For versions
 * below 4 the type is derived from the permission bits. The permissions string is built once,
 * after type and permissions are fixed, and the getters only return stored values.
 */
package com.meldavex.ssh.client.sftp;

import com.meldavex.ssh.message.Message;

import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class SFTPAttrs {
  private final int mFlags;
  
  private final byte mType;
  /**
   * -1 when the size bit is not set, so a missing size can be told apart from an empty file.
   */
  private final long mSize;
  
  private final int mUID;
  private final int mGID;
  
  private final byte[] mOwner;
  private final byte[] mGroup;
  
  private final int mPermissions;
  private final String mPermissionsString;
  
  private final long mAccessTime;
  private final long mCreateTime;
  private final long mModifiedTime;
  
  private final SFTPAcl mACL;
  private final int mAttribBits;

  private final String[][] mExtensions;
  
  public SFTPAttrs(ByteBuffer bb, int serverVersion) {
    byte tmpType = 5;
    
    // The buffer position must be at the start of the block, because the flags int is the first
    // field and decides which of the following fields are present.
    mFlags = bb.getInt();
    if ( serverVersion >= 4 )
      tmpType = bb.get();
    
    // File size
    if ( isSet(mFlags, 1) )
      mSize = bb.getLong();
    else
      mSize = -1;
    
    // File owner information
    if ( serverVersion >= 4 && isSet(mFlags, 128) ) {
      // Version 4 and later send owner and group as length-prefixed names rather than numeric ids,
      // so the ids are set to -1; SFTPFile checks that -1 to choose the name column.
      mOwner = readString(bb);
      mGroup = readString(bb);

      mUID = -1;
      mGID = -1;
    }
    else if (serverVersion <= 3 && isSet(mFlags, 2)) {
      mUID = bb.getInt();
      mGID = bb.getInt();
      
      // Owner and group fall back to the decimal text of the numeric ids; for example, uid 1000
      // becomes the bytes of "1000".
      byte[] tmpOwner = new byte[] {};
      byte[] tmpGroup = new byte[] {};
      try {
        tmpOwner = Integer.toString(mUID).getBytes("UTF-8");
        tmpGroup = Integer.toString(mGID).getBytes("UTF-8");
      }
      catch ( UnsupportedEncodingException e ) {       
      }

      mOwner = tmpOwner;
      mGroup = tmpGroup;
    }
    else {
      mUID = -1;
      mGID = -1;

      mOwner = new byte[] {};
      mGroup = new byte[] {};
    }
    
    // Permissions
    if ( isSet(mFlags, 4) ) {
      mPermissions = bb.getInt();
    }
    else {
      mPermissions = 0;
    }
    
    // Older protocol versions carry the file type in the permission bits
    if ( serverVersion < 4 ) {
      // Each mask is tested as a whole pattern, so order matters: 40960 and 24576 share bits with
      // 32768 and 16384 and must be tried first. For example, permissions 33188 (0x81A4) fail the
      // first three tests, match 32768 and give type 1.
      if ( isSet(mPermissions, 40960) )
        mType = 3;
      else if ( isSet(mPermissions, 24576) )
        mType = 4;
      else if ( isSet(mPermissions, 4096) )
        mType = 4;
      else if ( isSet(mPermissions, 32768) )
        mType = 1;
      else if ( isSet(mPermissions, 16384) )
        mType = 2;
      else
        mType = 5;
    }
    else {
      mType = tmpType;
    }
    
    // Create the formatted permissions string
    mPermissionsString = buildPermissionsString();
    
    // Timestamps
    if ( serverVersion <= 3 ) {      
      if ( isSet(mFlags, 8) ) {
        // 4 byte timestamps
        mAccessTime = bb.getInt();
        mModifiedTime = bb.getInt();
      }
      else {
        mAccessTime = -1;
        mModifiedTime = -1;
      }
      
      // unsupported attribute types
      mCreateTime = -1;
    }
    else {
      if ( isSet(mFlags, 8) ) {
        // 8 byte timestamp
        mAccessTime = bb.getLong();
        
        if ( isSet(mFlags, 256) ) {
          // sub seconds
          bb.getInt();
        }
      }
      else {
        mAccessTime = -1;
      }
      
      if ( isSet(mFlags, 16) ) {
        // 8 byte timestamp
        mCreateTime = bb.getLong();
        
        if ( isSet(mFlags, 256) ) {
          // sub seconds
          bb.getInt();
        }
      }
      else {
        mCreateTime = -1;
      }
      
      if ( isSet(mFlags, 32) ) {
        // 8 byte timestamp
        mModifiedTime = bb.getLong();
        
        if ( isSet(mFlags, 256) ) {
          // sub seconds
          bb.getInt();
        }
      }
      else {
        mModifiedTime = -1;
      }
    }
    
    // ACL
    if ( serverVersion >= 4 && isSet(mFlags, 64) ) {
      int aclLen = bb.getInt();
      // A zero length means nothing more is read for the ACL; parsing a non-empty ACL is left to
      // SFTPAcl.
      if ( aclLen > 0 )
        mACL = new SFTPAcl(bb);
      else 
        mACL = null;
    }
    else {
      mACL = null;
    }
    
    // Extended Attributes Bits
    if ( serverVersion >= 4 && isSet(mFlags, 512) )
      mAttribBits = bb.getInt();
    else
      mAttribBits = 0;
      
    // Extensions
    if ( isSet(mFlags, Integer.MIN_VALUE) ) {
      // The bound is remaining/8. For example, with 20 bytes left at most 2 entries are accepted,
      // which also keeps a corrupt count from allocating a huge array.
      int count = bb.getInt();
      // each extension carries at least two four-byte length fields
      if ( count < 0 || count > bb.remaining() / 8 )
        throw new BufferUnderflowException();
      mExtensions = new String[count][2];
      
      for ( int i = 0; i < count; i++ ) {
        byte[] name = readString(bb);
        
        // Each row holds the extension name in column 0 and its value in column 1.
        mExtensions[i][0] = Message.convertToString(name);
        
        byte[] value = readString(bb);
        
        mExtensions[i][1] = Message.convertToString(value);
      }
    }
    else {
      mExtensions = new String[][] {};
    }
  }
  
  public int getFlags() {
    return mFlags;
  }
  
  public byte getType() {
    return mType;
  }

  public String[][] getExtensions() {
    return mExtensions;
  }
  
  public int getUID() {
    return mUID;
  }
  
  public int getGID() {
    return mGID;
  }
  
  public byte[] getOwner() {
    return mOwner;
  }
  
  public byte[] getGroup() {
    return mGroup;
  }
  
  public int getPermissions() {
    return mPermissions;
  }
  
  public String getPermissionsString() {
    return mPermissionsString;
  }
  
  public long getModifiedTime() {
    return mModifiedTime;
  }
  
  public long getAccessTime() {
    return mAccessTime;
  }
  
  public long getCreateTime() {
    return mCreateTime;
  }
  
  public long getSize() {
    return mSize;
  }
  
  public boolean isDirectory() {
    // True when the type byte is 2 or when the top four permission bits (mask 0xF000) equal 16384,
    // so it works for both old and new protocol versions.
    return mType == 2 || (mPermissions & 0xF000) == 16384; 
  }
  
  public SFTPAcl getACL() {
    return mACL;
  }
  
  public int getAttribBits() {
    return mAttribBits;
  }
  
  /**
   * Produces a ten-character ls-style string; for example, permissions 16877 (octal 40755) yield
   * "drwxr-xr-x".
   */
  private String buildPermissionsString() {
    StringBuffer sb = new StringBuffer();
    sb.append( isDirectory() ? 'd' : '-' );
    sb.append( isSet(mPermissions, 256) ? 'r' : '-' );
    sb.append( isSet(mPermissions, 128) ? 'w' : '-' );
    // Bit 2048 puts 's' in the owner execute slot whether or not bit 64 is set; bit 1024 does the
    // same for the group slot.
    sb.append( isSet(mPermissions, 2048) ? 's' : (isSet(mPermissions, 64) ? 'x' : '-') );
    sb.append( isSet(mPermissions, 32) ? 'r' : '-' );
    sb.append( isSet(mPermissions, 16) ? 'w' : '-' );
    sb.append( isSet(mPermissions, 1024) ? 's' : (isSet(mPermissions, 8) ? 'x' : '-') );
    sb.append( isSet(mPermissions, 4) ? 'r' : '-' );
    sb.append( isSet(mPermissions, 2) ? 'w' : '-' );

    // For the "others execute flag" only take into account the execute flag that needs to be set.
    // Don't take into account the STICKY bit that is normally set for files in /tmp.
    sb.append( isSet(mPermissions, 1) ? 'x' : '-');

    return sb.toString();
  }
  
  private static boolean isSet(int attrs, int attr) {
    // True only when every bit of attr is set in attrs, so multi-bit masks such as 40960 need all
    // of their bits.
    return (attrs & attr) == attr;
  }
    
  /**
   * Read a length-prefixed string from the given ByteBuffer.
   */
  private static byte[] readString(ByteBuffer bb) {
    // First four bytes are the string length
    int length = bb.getInt();
    // The length is checked against the bytes left before allocating, so a negative or oversized
    // prefix throws BufferUnderflowException instead of allocating a large array.
    if ( length < 0 || length > bb.remaining() )
      throw new BufferUnderflowException();
    byte[] bytes = new byte[length];
    bb.get(bytes);
    return bytes;
  }
}
