/*
 * Models a keyboard-interactive info request: a name, an instruction, a language tag, and a list
 * of prompts, each paired with an echo flag. read decodes the fields from an SshBuffer in wire
 * order, and write encodes them in that same order. getPayloadSize must count exactly the bytes
 * that write emits. The accessors turn the byte fields into strings through convertToString, and
 * visitFields reports them only at level 5 or above.
 */
package com.meldavex.ssh.message.userauth.keyboard;

import java.util.ArrayList;

import com.meldavex.security.util.SshBuffer;
import com.meldavex.ssh.message.FieldVisitor;

public class UserAuthInfoRequestMessage extends UserAuthKeyboardMessage
{
  private byte[]    name;
  private byte[]    instruction;        
  private byte[]    language;
  /**
   * prompt and echo are parallel arrays: write indexes echo[i] for every i below prompt.length, so
   * echo must be at least as long as prompt.
   */
  private byte[][]  prompt;
  private boolean[] echo;
  
  
  /**
   *
   * @param name byte[]
   * @param instruction byte[]
   * @param language byte[]
   * @param prompt byte[][]
   * @param echo boolean[]
   */
  public UserAuthInfoRequestMessage(byte[] name,
                                    byte[] instruction,
                                    byte[] language,
                                    byte[][] prompt, boolean[] echo)
  {
    super(SSH_MSG_USERAUTH_INFO_REQUEST);
    this.name        = name;
    this.instruction = instruction;
    this.language    = language;
    // The arrays are stored as given, so later changes the caller makes to them show up in this
    // message.
    this.prompt      = prompt;
    this.echo        = echo;    
  }

  
  /**
   *
   * @return String
   */
  public String getName()
  {
    return convertToString(name);
  }
  
  
  /**
   *
   * @return String
   */
  public String getInstruction()
  {
    return convertToString(instruction);
  }
  
  
  /**
   *
   * @return String
   */
  public String getLanguage()
  {
    return convertToString(language);
  }
  
  
  /**
   *
   * @return int
   */
  public int getPromptCount()
  {
    return prompt.length;
  }
  
  
  /**
   *
   * @param i int
   * @return String
   */
  public String getPrompt(int i)
  {
    // i must lie in 0..getPromptCount()-1, otherwise the array access throws
    // ArrayIndexOutOfBoundsException.
    return convertToString(prompt[i]);
  }
  
  
  /**
   *
   * @param i int
   * @return boolean
   */
  public boolean getEcho(int i)
  {
    return echo[i];
  }
  
  
  /**
   *
   * @return String
   */
  public String getMessageName()
  {
    return "SSH_MSG_USERAUTH_INFO_REQUEST("+SSH_MSG_USERAUTH_INFO_REQUEST+")";
  }
  
  
  /**
   *
   * @return int
   */
  public int getPayloadSize()
  {
    int i;
    // The trailing 4 accounts for the int prompt count that write emits with putInt after the
    // language string.
    int size = super.getPayloadSize()+
               SshBuffer.getStringSize(name)+SshBuffer.getStringSize(instruction)+ 
               SshBuffer.getStringSize(language)+4;

    for (i=0;i<prompt.length;i++)
    {
      byte[] aPrompt = prompt[i];      

      // Each prompt adds its string size plus 1 for its echo byte, so two prompts add their two
      // string sizes plus 2.
      size+=SshBuffer.getStringSize(aPrompt)+1;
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
    
    buffer.putString(name);
    buffer.putString(instruction);
    buffer.putString(language);
    // The count goes before the pairs so that read knows how many prompt/echo pairs follow.
    buffer.putInt(prompt.length);


    for (i=0;i<prompt.length;i++)
    {
      buffer.putString(prompt[i]);
      // Echo is sent as one byte, 1 for true and 0 for false; read treats any nonzero byte as
      // true.
      buffer.putByte(echo[i]?(byte)0x01:(byte)0x00);      
    }    
  }  
  
  
  /**
   * Display the message and it's properties.
   * @param visitor FieldVisitor
   * @param level int
   */
  protected void visitFields(FieldVisitor visitor, int level)
  {
    int i;
    String value;
    StringBuffer buf;

    super.visitFields(visitor,level);

    if (level>=5)
    {
      visitor.visit("name",convertToString(name));
      visitor.visit("instruction",convertToString(instruction));
      visitor.visit("language",convertToString(language));

      // Prompts are rendered as {"a", "b"}; an empty prompt array gives {}.
      buf = new StringBuffer();

      buf.append('{');

      for (i=0;i<prompt.length;i++)
      {
        if (i!=0)
        {
          buf.append(", ");
        }

        value = convertToString(prompt[i]);

        buf.append('"');
        buf.append(value);
        buf.append('"');
      }

      buf.append('}');

      visitor.visit("prompt[]",buf.toString());

      buf = new StringBuffer();

      buf.append('{');

      for (i=0;i<echo.length;i++)
      {
        if (i!=0)
        {
          buf.append(", ");
        }

        buf.append(echo[i]);
      }

      buf.append('}');
      
      visitor.visit("echo[]",buf.toString());
    }
  }
  
  
  /**
   *
   * @param buffer SshBuffer
   * @return UserAuthInfoRequestMessage
   */
  public static UserAuthInfoRequestMessage read(SshBuffer buffer)
  {
    int i;
    byte[] name;
    byte[] instructions;
    byte[] language;
    byte[][] prompt;
    boolean[] echo;
    int count;    
    ArrayList promptList;
    ArrayList echoList;

    name         = buffer.getString();
    instructions = buffer.getString();
    language     = buffer.getString();
    count        = buffer.getInt();

    // A negative count read from the peer is rejected; zero is allowed and yields empty prompt and
    // echo arrays.
    if (count<0)
    {
      throw new IllegalArgumentException("invalid prompt count: "+count);
    }

    promptList = new ArrayList();
    echoList   = new ArrayList();

    // Each pair is read as a string followed by one byte, mirroring the order used in write.
    for (i=0;i<count;i++)
    {
      promptList.add(buffer.getString());
      echoList.add(Boolean.valueOf(buffer.getByte()!=0));
    }

    // Both arrays are sized from the lists, so their lengths always match count and each other.
    prompt = new byte[promptList.size()][];
    echo   = new boolean[echoList.size()];

    for (i=0;i<prompt.length;i++)
    {
      prompt[i] = (byte[])promptList.get(i);
      echo[i]   = ((Boolean)echoList.get(i)).booleanValue();
    }

    return new UserAuthInfoRequestMessage(name,instructions,language,prompt,echo);
  }  
  
}
