/*
 * Carries the client's answers to keyboard-interactive prompts as an array of byte strings. The
 * constructor passes each answer through BufferUtils.copy before storing it. read decodes a count
 * and that many strings, builds the message from them, and then passes the decoded arrays to
 * BufferUtils.zeroize. zeroize does the same for the stored responses, and visitFields never shows
 * their contents.
 */
package com.meldavex.ssh.message.userauth.keyboard;

import java.util.ArrayList;

import com.meldavex.security.util.SshBuffer;
import com.meldavex.ssh.message.FieldVisitor;
import com.meldavex.ssh.util.BufferUtils;

public class UserAuthInfoResponseMessage extends UserAuthKeyboardMessage
{
   private byte[][] response;


  
  /**
   *
   * @param response byte[][]
   */
  public UserAuthInfoResponseMessage(byte[][] response)
  {
    super(SSH_MSG_USERAUTH_INFO_RESPONSE);
    
    int i;
    
    // A null response array throws NullPointerException here; a null element is passed to
    // BufferUtils.copy as is.
    this.response = new byte[response.length][];
    
    for (i=0;i<response.length;i++)
    {
      this.response[i] = BufferUtils.copy(response[i]);
    }      
  }

  
  /**
   *
   * @return String
   */
  public String getMessageName()
  {
    return "SSH_MSG_USERAUTH_INFO_RESPONSE("+SSH_MSG_USERAUTH_INFO_RESPONSE+")";
  }
  
  
  /**
   *
   * @return int
   */
  public int getPayloadSize()
  {
    int i;
    // The 4 covers the int response count that write emits before the strings.
    int size = super.getPayloadSize()+4;

    for (i=0;i<response.length;i++)
    {
      size+=SshBuffer.getStringSize(response[i]);
    }

    return size;
  }
  
  
  /**
   * Write the message to the SshBuffer for encryption, etc. Used by the transport 
   * layer when sending the packet to the peer.
   * @param buffer SshBuffer
   */
  public void write(SshBuffer buffer)
  {
    int i;

    super.write(buffer);    
    
    // The count goes first so that read knows how many strings follow.
    buffer.putInt(response.length);
    
    for (i=0;i<response.length;i++)
    {
      buffer.putString(response[i]);
    }
  }  
  
  
  /**
   *
   * @param buffer SshBuffer
   * @return UserAuthInfoResponseMessage
   */
  public static UserAuthInfoResponseMessage read(SshBuffer buffer)
  {
    int i;
    byte[][] response;
    int size;
    UserAuthInfoResponseMessage msg;
    ArrayList responseList;

    size     = buffer.getInt();

    // A negative count from the peer is rejected; zero yields a message with no responses.
    if (size<0)
    {
      throw new IllegalArgumentException("invalid response count: "+size);
    }

    responseList = new ArrayList();

    for (i=0;i<size;i++)
    {
      responseList.add(buffer.getString());
    }

    response = new byte[responseList.size()][];

    for (i=0;i<response.length;i++)
    {
      response[i] = (byte[])responseList.get(i);
    }

    msg = new UserAuthInfoResponseMessage(response);

    // The decoded arrays are zeroized only after the constructor has run them through
    // BufferUtils.copy.
    for (i=0;i<response.length;i++)
    {
      BufferUtils.zeroize(response[i]);
    }

    return msg;
  }
  
  
  public void zeroize()
  {
    int i;

    // Guards against a null array; an empty array would simply skip the loop.
    if (response!=null && response.length>0)
    {
      for (i=0;i<response.length;i++)
      {
        BufferUtils.zeroize(response[i]);
      }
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
      // Responses are always replaced by "<omitted>", even at the highest detail level.
      visitor.visit("response[]","<omitted>");
    }
  }
}
