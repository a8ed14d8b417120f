/*
 * Parses one SFTP server packet from a ByteBuffer positioned after its length field, or stands for
 * a local failure. The parsing constructor reads the type byte and the four-byte id, then fills
 * only the fields that type carries and leaves the others null. Each length-prefixed string goes
 * through readString, which checks the declared length against the bytes that remain. A short or
 * inconsistent packet therefore raises BufferUnderflowException, which the constructor turns into
 * IOException.
 */
package com.meldavex.ssh.client.sftp;

import com.meldavex.ssh.message.Message;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * A packet from the SFTP server, read past its length (draft-ietf-secsh-filexfer): the type, the
 * request id (the protocol version for SSH_FXP_VERSION) and the body of that type. A response made
 * with a status and message stands for a local failure.
 */
public class Response {
  public static final int SSH_FXP_VERSION = 2;
  public static final int SSH_FXP_STATUS = 101;
  public static final int SSH_FXP_HANDLE = 102;
  public static final int SSH_FXP_DATA = 103;
  public static final int SSH_FXP_NAME = 104;
  public static final int SSH_FXP_ATTRS = 105;
  public static final int SSH_FXP_EXTENDED_REPLY = 201;

  public static final int SSH_FX_OK = 0;
  public static final int SSH_FX_EOF = 1;

  private final int mRequestType;
  private final int mType;
  private final int mRequestID;
  /**
   * Starts at SSH_FX_OK, so isError is false for every HANDLE, DATA, NAME, ATTRS, VERSION or
   * EXTENDED_REPLY packet.
   */
  private int mStatus = SSH_FX_OK;
  private String mErrorMessage;
  private byte[] mBytes;
  private SFTPFile[] mFiles;
  private SFTPAttrs mAttrs;
  private HashMap mExtensions;

  /**
   * A local failure, e.g. an I/O error while sending the request.
   */
  public Response(int status, String message) {
    // An id and request type of -1 mean none applies. The type is STATUS, so isEOF and toString
    // treat this like a server status; a status of 1 makes isEOF true.
    mRequestType = -1;
    mType = SSH_FXP_STATUS;
    mRequestID = -1;
    mStatus = status;
    mErrorMessage = message;
  }

  public Response(int requestType, ByteBuffer bb, int serverVersion) throws IOException {
    mRequestType = requestType;
    try {
      // Masked to 0..255, so a type byte above 127 such as 201 matches its case label instead of
      // reading as -55.
      mType = bb.get() & 0xFF;
      mRequestID = bb.getInt();
      switch ( mType ) {
        case SSH_FXP_VERSION:
          mExtensions = new HashMap();
          // The rest of the packet is name/data pairs. A trailing name without data underflows and
          // ends in IOException, and a repeated name keeps the later data.
          while ( bb.hasRemaining() ) {
            String name = Message.convertToString(readString(bb));
            mExtensions.put(name, readString(bb));
          }
          break;
        case SSH_FXP_STATUS:
          // Without a message, the text comes from getStatusName; for example, status 2 gives "No
          // such file".
          mStatus = bb.getInt();
          // the message and language tag were added in version 3
          mErrorMessage = bb.hasRemaining() ? Message.convertToString(readString(bb)) : getStatusName(mStatus);
          break;
        case SSH_FXP_HANDLE:
        case SSH_FXP_DATA:
          mBytes = readString(bb);
          break;
        case SSH_FXP_NAME:
          int count = bb.getInt();
          // The count is capped at remaining/4 before the array is allocated, so a negative or
          // huge count fails at once. With 40 bytes left, at most 10 entries pass.
          if ( count < 0 || count > bb.remaining() / 4 )
            throw new BufferUnderflowException();
          mFiles = new SFTPFile[count];
          for ( int i = 0; i < count; i++ )
            mFiles[i] = new SFTPFile(bb, serverVersion);
          break;
        case SSH_FXP_ATTRS:
          mAttrs = new SFTPAttrs(bb, serverVersion);
          break;
        case SSH_FXP_EXTENDED_REPLY:
          // The body is kept raw: every byte left in the buffer.
          mBytes = new byte[bb.remaining()];
          bb.get(mBytes);
          break;
        default:
          // An unknown type does not throw. It becomes an error response with status -1, while
          // mType keeps the raw value.
          mStatus = -1;
          mErrorMessage = "Unexpected SFTP response type " + mType;
          break;
      }
    }
    catch ( BufferUnderflowException e ) {
      // Catches underflow both from any get past the buffer limit and from the explicit length
      // checks.
      throw new IOException("Malformed SFTP response", e);
    }
  }

  /**
   * The type of the request this answers.
   */
  public int getRequestType() {
    return mRequestType;
  }

  public int getType() {
    return mType;
  }

  /**
   * The request id, or the server's protocol version for SSH_FXP_VERSION.
   */
  public int getRequestID() {
    return mRequestID;
  }

  public int getStatus() {
    return mStatus;
  }

  public boolean isError() {
    // Also true for end of file, since SSH_FX_EOF is 1, and for local failures and unknown types.
    // Use isEOF to tell end of file apart.
    return mStatus != SSH_FX_OK;
  }

  public boolean isEOF() {
    return mType == SSH_FXP_STATUS && mStatus == SSH_FX_EOF;
  }

  public String getErrorMessage() {
    return mErrorMessage;
  }

  /**
   * The handle of SSH_FXP_HANDLE, the data of SSH_FXP_DATA, or the body of SSH_FXP_EXTENDED_REPLY.
   */
  public byte[] getBytes() {
    return mBytes;
  }

  public byte[] getHandle() {
    // Unlike getBytes, returns null for DATA and EXTENDED_REPLY even though mBytes is set for
    // them.
    return mType == SSH_FXP_HANDLE ? mBytes : null;
  }

  public SFTPFile[] getFiles() {
    return mFiles;
  }

  public SFTPAttrs getAttrs() {
    return mAttrs;
  }

  /**
   * The extensions announced in SSH_FXP_VERSION, by name, with their data as byte[].
   */
  public HashMap getExtensions() {
    return mExtensions;
  }

  public String toString() {
    StringBuilder sb = new StringBuilder("SFTP response ");
    sb.append(getTypeName(mType)).append(" id=").append(mRequestID);
    // Status packets show their code and message; other packets show a file count or byte length
    // if present. ATTRS and VERSION show only type and id.
    if ( mType == SSH_FXP_STATUS )
      sb.append(" status=").append(mStatus).append(' ').append(mErrorMessage);
    else if ( mFiles != null )
      sb.append(" count=").append(mFiles.length);
    else if ( mBytes != null )
      sb.append(" length=").append(mBytes.length);
    return sb.toString();
  }

  /**
   * Package-private so Request can name its type from the same table. Codes not listed print as
   * SSH_FXP(n).
   */
  static String getTypeName(int type) {
    switch ( type ) {
      case 1: return "SSH_FXP_INIT";
      case SSH_FXP_VERSION: return "SSH_FXP_VERSION";
      case 3: return "SSH_FXP_OPEN";
      case 4: return "SSH_FXP_CLOSE";
      case 5: return "SSH_FXP_READ";
      case 6: return "SSH_FXP_WRITE";
      case 7: return "SSH_FXP_LSTAT";
      case 8: return "SSH_FXP_FSTAT";
      case 9: return "SSH_FXP_SETSTAT";
      case 10: return "SSH_FXP_FSETSTAT";
      case 11: return "SSH_FXP_OPENDIR";
      case 12: return "SSH_FXP_READDIR";
      case 13: return "SSH_FXP_REMOVE";
      case 14: return "SSH_FXP_MKDIR";
      case 15: return "SSH_FXP_RMDIR";
      case 16: return "SSH_FXP_REALPATH";
      case 17: return "SSH_FXP_STAT";
      case 18: return "SSH_FXP_RENAME";
      case 19: return "SSH_FXP_READLINK";
      case 20: return "SSH_FXP_SYMLINK";
      case SSH_FXP_STATUS: return "SSH_FXP_STATUS";
      case SSH_FXP_HANDLE: return "SSH_FXP_HANDLE";
      case SSH_FXP_DATA: return "SSH_FXP_DATA";
      case SSH_FXP_NAME: return "SSH_FXP_NAME";
      case SSH_FXP_ATTRS: return "SSH_FXP_ATTRS";
      case 200: return "SSH_FXP_EXTENDED";
      case SSH_FXP_EXTENDED_REPLY: return "SSH_FXP_EXTENDED_REPLY";
      default: return "SSH_FXP(" + type + ")";
    }
  }

  /**
   * Reached only when a status packet carries no message text.
   */
  private static String getStatusName(int status) {
    switch ( status ) {
      case SSH_FX_OK: return "Success";
      case SSH_FX_EOF: return "End of file";
      case 2: return "No such file";
      case 3: return "Permission denied";
      case 4: return "Failure";
      case 5: return "Bad message";
      case 6: return "No connection";
      case 7: return "Connection lost";
      case 8: return "Operation unsupported";
      default: return "Status " + status;
    }
  }

  private static byte[] readString(ByteBuffer bb) {
    // An SFTP string is a four-byte length followed by that many bytes. A negative length, which
    // is a length word with its top bit set, or one past the remaining bytes throws before
    // anything is allocated.
    int length = bb.getInt();
    if ( length < 0 || length > bb.remaining() )
      throw new BufferUnderflowException();
    byte[] bytes = new byte[length];
    bb.get(bytes);
    return bytes;
  }
}
