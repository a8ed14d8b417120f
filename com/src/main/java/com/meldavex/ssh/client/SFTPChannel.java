/*
 * Runs the client side of an SFTP session over an SSH session channel. It opens the channel and
 * requests the subsystem; once the server confirms, it joins an NIO pipe so incoming channel data
 * can be read as a byte stream. Each request method fills a pooled buffer through makeDataMessage,
 * patches the length prefix in prepareForWrite, writes it to the subclass-supplied to-host
 * channel, then blocks in readResponseFromHost for the next reply. Calls must go sftp, then
 * sendINIT, then other requests, because the negotiated server version decides how several
 * requests are encoded. Request IDs come from one shared counter, and pipelined reads and writes
 * rely on replies arriving in the order sent.
 */
package com.meldavex.ssh.client;

import com.meldavex.ssh.client.sftp.Request;
import com.meldavex.ssh.client.sftp.Response;
import com.meldavex.ssh.exception.ChannelOpenFailedException;
import com.meldavex.ssh.exception.ChannelRequestFailedException;
import com.meldavex.ssh.exception.LocalDisconnectException;
import com.meldavex.ssh.message.Message;
import com.meldavex.ssh.message.channel.ChannelOpenConfirmationMessage;
import com.meldavex.ssh.message.channel.SFTPChannelRequestMessage;
import com.meldavex.ssh.util.Pk_RXSSH;
import com.meldavex.ssh.util.UnlocalizedMsg;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.Pipe;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Subclasses supply only createToHostChannel, which is called once the subsystem request succeeds;
 * everything else here is shared by all of them.
 */
public abstract class SFTPChannel extends SessionChannel
{
  /**
   * Created by createToHostChannel when the subsystem request succeeds and null until then, so
   * request methods need sftp() to have completed first.
   */
  private WritableByteChannel mToHostChannel; // filtered output port
  /**
   * Read end of the pipe whose write end receives channel data; reads block because the source
   * keeps the default blocking mode.
   */
  private ReadableByteChannel mFromHostChannel; // filtered input port
  private ByteBufferPool mBufferPool;
  /**
   * Stays -1 until sendINIT succeeds; while it is -1, version-dependent encodings take their
   * lowest-version branches and getDataRequestLen uses its fixed fallback size.
   */
  private int mServerVersion = -1;
  /**
   * Sent in the INIT packet; setMaxProtocolVersion changes it and caps it at 5.
   */
  private int mMaxVersion = 3;
  /**
   * Each request except INIT takes the current value and post-increments it, so IDs start at 1 and
   * rise by one per request sent.
   */
  private int mRequestID = 1;
  /**
   * Updated only for request types that isValidRequestTypeForClient accepts, so INIT, CLOSE and
   * READDIR leave it unchanged.
   */
  private int mLastRequestType;
  /**
   * Maps extension name to its data (cast to byte[] when read), taken from the reply to sendINIT;
   * while null, every extension counts as unsupported.
   */
  private HashMap mServerExtensions;

  /**
   * Constructor for SFTPChannel.
   */
   protected SFTPChannel (Session sess, NioManager nioManager, ByteBufferPool pool,
                          int maxLocalPacketSize, int maxLocalWindowSize)
   {
    super(sess, nioManager, pool);
    mBufferPool = pool;
    // Window and packet limits are set in the constructor, before any connect call can be made on
    // this object.
    setMaxLocalWindowSize(maxLocalWindowSize);
    setLocalMaxPacketSize(maxLocalPacketSize);
    session.getLogger().log(4, "SFTP max local window size: " + maxLocalWindowSize, null);
    session.getLogger().log(4, "SFTP max local packet size: " + maxLocalPacketSize, null);
  }

  /**
   * Opens the channel and requests the sftp subsystem.
   * 
   * @throws ChannelOpenFailedException Unable to open channel to server.
   * @throws InterruptedException Interrupted while waiting for the host to respond.
   */
   public void sftp() throws InterruptedException, NotConnectedException, ChannelRequestFailedException, ChannelOpenFailedException
  {
    // Start it on its way
    ChannelConnectTask task = connect();
    // The open must finish before the subsystem request, which is addressed to the remote channel
    // ID.
    task.await();

    // Requests the subsystem with want-reply set; the server's SUCCESS reply reaches onMessage,
    // which builds the pipe and both data channels.
    ChannelRequestTask rtask = sendRequest(new SFTPChannelRequestMessage("sftp", getRemoteChannelId(), true));
    // Once this returns, the data channels are in place and sendINIT is the next call to make.
    rtask.await();
  }

  /*************************************************************************************************/

  /**
   * Creates the channel used to send data to the sftp-server.
   * Provided for the convenience of our
   * subclasses.
   *
   * @return The channel used to send SFTPMessages to the remote sftp-server.
   *
   * @throws IOException The channel will share this object's fate so there should be plenty of
   * indication there if things go awry.
   */
  public abstract WritableByteChannel createToHostChannel() throws IOException;

  /**************************************************************************************************/

  @Override
   void onMessage(Message message) throws LocalDisconnectException
  {
    // A channel SUCCESS is taken as the reply to the subsystem request from sftp(); the pipe set
    // up here turns incoming channel data into a readable stream.
    if (message.getMessageType() == Message.SSH_MSG_CHANNEL_SUCCESS)
    {
      try
      {
        Pipe pipe = Pipe.open();
        // The sink is non-blocking so the adapter's writes into it do not block; the source stays
        // blocking for readResponseFromHost.
        pipe.sink().configureBlocking(false);
        setOutputAdapter(new Channel.MessageToNioChannelAdapter(pipe.sink()));
        mFromHostChannel = pipe.source();
        // The to-host channel is created only after the read side exists; an IOException from
        // either step becomes a local disconnect with reason code 11.
        mToHostChannel = createToHostChannel();
      }
      catch (IOException ioe)
      {
        throw new LocalDisconnectException(11, new UnlocalizedMsg(ioe.getMessage()), ioe);
      }
    }
    else if (message.getMessageType() == Message.SSH_MSG_CHANNEL_OPEN_CONFIRMATION)
    {
      // Only logs the server's window and packet limits; state handling for both message types
      // continues in super.onMessage.
      ChannelOpenConfirmationMessage msg = (ChannelOpenConfirmationMessage)message;
      session.getLogger().log(4, "SFTP initial remote window size: " + msg.getInitialWindowSize(), null);
      session.getLogger().log(4, "SFTP max remote packet size: " + msg.getMaxPacketSize(), null);
    }
    // Always delegated, so the superclass still sees SUCCESS and OPEN_CONFIRMATION after the local
    // handling.
    super.onMessage(message);
  }

  /**
   * Determine whether the channel is connected to the server.
   */
  public boolean isConnected()
  {
    return this.getState() == Pk_RXSSH.STATE_OPEN;
  }

  /**
   * Get the buffer size of this channel.
   */
  public int getBlockSize()
  {
    return mBufferPool.getBlockSize();
  }

  /**
   * Get the last Request type.
   * Valid request types are only those
   * supported by this client.
   */
  public int getLastRequestType()
  {
    return mLastRequestType;
  }

  /**
   * Get the SFTP protocol version of the server.
   */
  public int getProtocolVersion()
  {
    return mServerVersion;
  }

  /**
   * User set maximum SFTP protocol version.
   * Versions above 5 are capped at 5.
   * The maximum protocol version that will be supported
   * is set by client upon make a connection to server.
   *
  * This function must be called prior to sengding INIT method
   * @param ver The maximum version to support.
   */
  public void setMaxProtocolVersion (int ver)
  {
      // Values above 5 become 5; lower values, including zero or negatives, are stored as given.
      // This only takes effect if set before sendINIT, which is when mMaxVersion is sent.
      if (ver > 5)
      {
          mMaxVersion = 5;
      }
      else
      {
        mMaxVersion = ver;
      }
  }

  /**
   * Does the server support a given extension.
   */
  public boolean supportsExtension(String extName)
  {
    // Returns false before sendINIT succeeds, since the map is still null.
    if ((mServerExtensions != null) && mServerExtensions.containsKey(extName))
    {
      return true;
    }
    return false;
  }

  /**
   * Get defined extension bytes for this extension (if any).
   */
  public byte[]getExtensionData(String extName)
  {
    // An unknown name gives null because the map has no entry for it.
    if (mServerExtensions != null)
    {
      // no error, it's a (byte[]) 
      return (byte[]) mServerExtensions.get(extName);
    }
    else
    {
      return null;
    }
  }

  /**
   * Gets the line-ending bytes for this server.
   * We prefer the official extension, then
   * the third party extension (which differs
   * sometimes), and finally null if neither extension
   * is present.
   *
   * The returned bytes are usually CR, LF, or CRLF.
   */
  public byte[] getLineEndingConvention()
  {
    if (mServerExtensions != null)
    {
      // The standard name is checked first, so when both are advertised the vendor-suffixed one is
      // ignored.
      if (supportsExtension("newline"))
      {
        return getExtensionData("newline");
      }
      if (supportsExtension("newline@vandyke.com"))
      {
        return getExtensionData("newline@vandyke.com");
      }
      return null;
    }
    else
    {
      return null;
    }
  }

  /**
   * Close a file or opendir handle.
   */
  public Response sendCLOSE(byte[] handle)
  {
    // Every request method takes one pooled buffer and returns it in finally, on success or error
    // alike.
    ByteBuffer outb = mBufferPool.acquireBuffer();
    try
    {

      // The handle goes out as a length-prefixed string after the type and ID.
      makeDataMessage(outb, 4, mRequestID++, handle, null);

      // prepareForWrite fills in the length prefix and flips the buffer, so write sends from byte
      // 0 to the end of the message.
      mToHostChannel.write(SFTPChannel.prepareForWrite(outb));

      // Blocks until the next message from the server arrives; replies are not matched by ID, so
      // that message must be the answer to this request.
      return readResponseFromHost(4);
    }
    catch (IOException e)
    {
      // I/O failures become a Response with code 999 and the exception message instead of
      // propagating to the caller.
      return new Response(999, e.getMessage());
    }
    finally
    {
      mBufferPool.releaseBuffer(outb);
    }
  }

  /**
   * Negotiate protocol version - the first thing required on a new channel.
   */
  public Response sendINIT()
  {
    ByteBuffer outb = mBufferPool.acquireBuffer();
    ByteBuffer inb = mBufferPool.acquireBuffer();
    try
    {
      // INIT has no request ID; the requested version fills that 4-byte slot right after the type
      // byte, so mMaxVersion is what the server reads there.
      makeDataMessage(outb, 1, mMaxVersion, null, null);

      mToHostChannel.write(SFTPChannel.prepareForWrite(outb));
      // Type 1 is rejected by isValidRequestTypeForClient, so INIT never updates mLastRequestType.
      Response response = readResponseFromHost(1);
      if (!response.isError())
      {
        // The reply carries the version where other replies carry the request ID, so getRequestID
        // returns the server's version.
        mServerVersion = response.getRequestID();
        session.getLogger().log(4, "SFTP Server Protocol Version: " + mServerVersion, null);
        // Until this line runs, supportsExtension returns false for every name.
        mServerExtensions = response.getExtensions();
      }
      else
      {
        // On error, mServerVersion keeps -1 and the extension map stays null.
        session.getLogger().log(3, "Unable to determine server protocol version", null);
      }
      return response;
    }
    catch (IOException e)
    {
      return new Response(999, e.getMessage());
    }
    finally
    {
      mBufferPool.releaseBuffer(outb);
      mBufferPool.releaseBuffer(inb);
    }

  }

  /**
   * Create a new file or open an existing file.
   *
   * @param file
   * @param mode
   */
  public Response sendOPEN(byte[] file, int mode)
  {

    ByteBuffer outb = mBufferPool.acquireBuffer();
    try
    {
      makeDataMessage(outb, 3, mRequestID++, file, null);
      // Servers at version 4 or lower, and any channel where INIT has not succeeded, get the flags
      // int as passed; version 5 and above need separate access and flags words derived from it.
      if (mServerVersion <= 4)
      {
        outb.putInt(mode);
      }
      else
      {
        // The same input is converted twice: once for the access mask and once for the flags.
        outb.putInt(OpenFlagsV4ToV5(mode,false)); //false = getAccess; true = getFlags
        outb.putInt(OpenFlagsV4ToV5(mode,true));
      }

      // Zero attribute flags, so no attribute values follow.
      outb.putInt(0); // no other attributes
      // From version 4 on, one more byte follows the attribute flags; this method writes 1 there.
      if (mServerVersion >= 4)
      {
        outb.put((byte) 1);
      }

      mToHostChannel.write(SFTPChannel.prepareForWrite(outb));
      return readResponseFromHost(3);
    }
    catch (IOException e)
    {
      return new Response(999, e.getMessage());
    }
    finally
    {
      mBufferPool.releaseBuffer(outb);
    }

  }

  /**
   * Create a new file or open an existing file.
   *
   * @param file
   * @param access access mask bits
   * @param flags open flags
   */
  public Response sendOPEN(byte[] file, int access, int flags)
  {

    ByteBuffer outb = mBufferPool.acquireBuffer();
    try
    {
      makeDataMessage(outb, 3, mRequestID++, file, null);
      // This is the reverse of the other overload: older servers get one combined flags word built
      // by OpenFlagsV5ToV4.
      if (mServerVersion <= 4)
      {
        outb.putInt(OpenFlagsV5ToV4(access, flags));
      }
      else
      {
        outb.putInt(access);
        outb.putInt(flags);
      }

      outb.putInt(0); // no other attributes
      if (mServerVersion >= 4)
      {
        outb.put((byte) 1);
      }

      mToHostChannel.write(SFTPChannel.prepareForWrite(outb));
      return readResponseFromHost(3);
    }
    catch (IOException e)
    {
      return new Response(999, e.getMessage());
    }
    finally
    {
      mBufferPool.releaseBuffer(outb);
    }

  }

  /**
   * Create a new directory.
   *
   * @param path
   */
  public Response sendMKDIR(byte[] path)
  {
    ByteBuffer outb = mBufferPool.acquireBuffer();
    try
    {
      makeDataMessage(outb, 14, mRequestID++, path, null);

      outb.putInt(0); // no other attributes
      if (mServerVersion >= 4)
      {
        // Same extra version-4 byte as in sendOPEN, but this method writes 2.
        outb.put((byte) 2);
      }

      mToHostChannel.write(SFTPChannel.prepareForWrite(outb));
      return readResponseFromHost(14);
    }
    catch (IOException e)
    {
      return new Response(999, e.getMessage());
    }
    finally
    {
      mBufferPool.releaseBuffer(outb);
    }
  }

  /**
   * Open a directory for scanning.
   *
   * @param canonicalPath
   */
  public Response sendOPENDIR(byte[] canonicalPath)
  {
    ByteBuffer outb = mBufferPool.acquireBuffer();
    try
    {
      // The path is sent exactly as given; no canonicalization happens here.
      makeDataMessage(outb, 11, mRequestID++, canonicalPath, null);
      mToHostChannel.write(SFTPChannel.prepareForWrite(outb));
      return readResponseFromHost(11);
    }
    catch (IOException e)
    {
      return new Response(999, e.getMessage());
    }
    finally
    {
      mBufferPool.releaseBuffer(outb);
    }
  }

  /**
   * Read a chunk of data from a file.
   * @deprecated This method cannot be
   * efficiently used to implement a pipelined
   * file get.
   * 
   * @param handle
   * @param offset
   */
  @Deprecated
  public Response sendREAD(byte[] handle, long offset)
  {
    try
    {
      // Sends one read and waits for its reply at once, so only one read is ever in flight.
      sendReadRequest(handle, offset);
      return getReadResponse();
    }
    catch (IOException ex)
    {
      return new Response(999, ex.getMessage());
    }
  }

  public int getDataRequestLen()
  {
    // Before INIT succeeds, mServerVersion is -1 and the fixed value is used; afterwards each read
    // asks for the remote maximum packet size.
    if (mServerVersion > 0)
    {
      return this.getRemoteMaxPacketSize();//packet size of remote window;
    }
    else
    {
      // the server version is not yet known, so restrict reads to 1K
      session.getLogger().log(4, "SFTP protocol version <= 0, restricting reads to 1K", null);
      return 1011;
    }
  }

  /**
   * Pipelined read request.
   * Return immediately so that the client may send up another
   * read request, or use the result of the preceeding ones.
   * Code should use getReadResponse to retrieve the result in FIFO order.
   * @param handle
   * @param offset
   */
  public int sendReadRequest(byte[] handle, long offset) throws IOException
  {
    ByteBuffer outb = mBufferPool.acquireBuffer();
    try
    {
      // The length is computed on each call, so a read sent before INIT asks for the fixed
      // fallback size.
      int len = getDataRequestLen();
      // The ID is captured before the increment so the caller gets the ID that goes on the wire:
      // with mRequestID at 7, the packet carries 7, 7 is returned, and the field becomes 8.
      int requestId = mRequestID;
      // The offset follows the handle as an 8-byte big-endian value, then the requested length as
      // 4 bytes.
      makeDataMessage(outb, 5, mRequestID++, handle, null).putLong(offset).putInt(len);
      // Returns right after writing; the reply is collected later by getReadResponse, one call per
      // request, in send order.
      mToHostChannel.write(SFTPChannel.prepareForWrite(outb));
      return requestId;
    }
    finally
    {
      mBufferPool.releaseBuffer(outb);
    }
  }

  /**
   * Get the response to an above request.
   * @see sendReadRequest for context.
   */
  public Response getReadResponse() throws IOException
  {
    // Takes whatever message comes next, so each call pairs with the oldest outstanding read; any
    // other request sent in between would consume a reply meant for a read.
    return readResponseFromHost(5);
  }

  /**
   * Read a directory.
   *
   * @param handle
   */
  public Response sendREADDIR(byte[] handle)
  {
    ByteBuffer outb = mBufferPool.acquireBuffer();
    try
    {
      makeDataMessage(outb, 12, mRequestID++, handle, null);
      mToHostChannel.write(SFTPChannel.prepareForWrite(outb));
      return readResponseFromHost(12);
    }
    catch (IOException e)
    {
      return new Response(999, e.getMessage());
    }
    finally
    {
      mBufferPool.releaseBuffer(outb);
    }
  }

  /**
   * Get a canonical path.
   *
   * @param canonicalPath
   */
  public Response sendREALPATH(byte[] canonicalPath)
  {
    ByteBuffer outb = mBufferPool.acquireBuffer();
    try
    {
      makeDataMessage(outb, 16, mRequestID++, canonicalPath, null);
      mToHostChannel.write(SFTPChannel.prepareForWrite(outb));
      return readResponseFromHost(16);
    }
    catch (IOException e)
    {
      return new Response(999, e.getMessage());
    }
    finally
    {
      mBufferPool.releaseBuffer(outb);
    }
  }

  /**
   * If the physical-path@meldavex.com extension is supported,
   * return the physical path for the given canonical path;
   * otherwise return the given path as a string.
   *
   * @param path
   */
  public String getPhysicalPath(byte[]path)
  {
    // When the extension is not advertised, no request is sent and the input bytes are decoded
    // with the platform default charset.
    if (supportsExtension("physical-path@meldavex.com") )
    {
      ByteBuffer outb = mBufferPool.acquireBuffer();
      try
      {
        // Extended request: the extension name is the first string and the path the second, both
        // length-prefixed.
        makeDataMessage(outb, 200, mRequestID++, "physical-path@meldavex.com".getBytes("utf8"), path);

        mToHostChannel.write(SFTPChannel.prepareForWrite(outb));
        Response response = readResponseFromHost(200);
        // Server errors and I/O failures both yield an empty string.
        if (response.isError())
        {
          return "";
        }
        byte[] data = response.getBytes();

        ByteBuffer bb = ByteBuffer.wrap(data);
        // The reply payload starts with a 4-byte length. A negative length, or one beyond the
        // bytes present (for example sz 40 with 30 bytes left), also gives an empty string.
        int sz = bb.getInt();
        if (sz < 0 || sz > bb.remaining())
        {
          return "";
        }
        byte[] physicalPath = new byte[sz];
        bb.get(physicalPath);
        // Decoded with the platform default charset.
        return new String(physicalPath);

      }
      catch (IOException e)
      {
        return "";
      }
      finally
      {
        mBufferPool.releaseBuffer(outb);
    }
    }
    else
    {
        return new String(path);
    }
  }

  /**
   * Rename a file or directory.
   *
   * @param oldpath
   * @param newpath
   */
  public Response sendRENAME(byte[] oldpath, byte[] newpath)
  {
    ByteBuffer outb = mBufferPool.acquireBuffer();
    try
    {
      makeDataMessage(outb, 18, mRequestID++, oldpath, newpath);
      // Version 5 and later add a 4-byte word after the two paths; older versions end the packet
      // after the new path.
      if (mServerVersion >= 5)
      {
          outb.putInt (4);
      }
      mToHostChannel.write(SFTPChannel.prepareForWrite(outb));
      return readResponseFromHost(18);
    }
    catch (IOException e)
    {
      return new Response(999, e.getMessage());
    }
    finally
    {
      mBufferPool.releaseBuffer(outb);
    }
  }

  /**
   * Remove a file.
   *
   * @param path
   */
  public Response sendREMOVE(byte[] path)
  {
    ByteBuffer outb = mBufferPool.acquireBuffer();
    try
    {
      makeDataMessage(outb, 13, mRequestID++, path, null);
      mToHostChannel.write(SFTPChannel.prepareForWrite(outb));
      return readResponseFromHost(13);
    }
    catch (IOException e)
    {
      return new Response(999, e.getMessage());
    }
    finally
    {
      mBufferPool.releaseBuffer(outb);
    }
  }

  /**
   * Delete a directory.
   *
   * @param path
   */
  public Response sendRMDIR(byte[] path)
  {
    ByteBuffer outb = mBufferPool.acquireBuffer();
    try
    {
      makeDataMessage(outb, 15, mRequestID++, path, null);
      mToHostChannel.write(SFTPChannel.prepareForWrite(outb));
      return readResponseFromHost(15);
    }
    catch (IOException e)
    {
      return new Response(999, e.getMessage());
    }
    finally
    {
      mBufferPool.releaseBuffer(outb);
    }
  }

  /**
   * Set the file permissions
   *
   * @param path
   * @param permissions
   */
  public Response sendSETSTAT(byte[] path, int permissions)
  {
    ByteBuffer outb = mBufferPool.acquireBuffer();
    try
    {
      makeDataMessage(outb, 9, mRequestID++, path, null);
      // The attribute flags word comes first, then the version-4 type byte when needed, then the
      // permissions value.
      outb.putInt(4); //flags (4)
      if (mServerVersion >= 4)
      {
        outb.put((byte) 5);
      }

      outb.putInt(permissions); // permissions (4)
      mToHostChannel.write(SFTPChannel.prepareForWrite(outb));
      return readResponseFromHost(9);
    }
    catch (IOException e)
    {
      return new Response(999, e.getMessage());
    }
    finally
    {
      mBufferPool.releaseBuffer(outb);
    }
  }

  /**
   * Sets a file's modified date
   * <p>
   * This method converts the <tt>Date</tt> object to seconds since the epoch, sent as a 64-bit value
   * for protocol version 4 and above and as a 32-bit value otherwise.
   *
   * @param path
   *            Path of the file
   * @param modified
   *            Date modified to set
   * @return SFTP response message
   */
  public Response sendSETSTAT(byte[] path, Date modified)
  {
    ByteBuffer outb = mBufferPool.acquireBuffer();
    try
    {
      makeDataMessage(outb, 9, mRequestID++, path, null);
      // Version 4 and above send one 64-bit seconds value after flags 32 and a type byte; older
      // versions send flags 8 and the seconds twice as 32-bit ints. For example, 90,500 ms becomes
      // 90 in every field, because integer division drops the fraction.
      if (mServerVersion >= 4)
      {
        outb.putInt(32); //flags (4)
        outb.put((byte) 5);
        outb.putLong(modified.getTime() / 1000); // modification time

      }
      else
      {
        outb.putInt(8);
        // The cast keeps only the low 32 bits, so seconds beyond the int range wrap.
        outb.putInt((int) (modified.getTime() / 1000));
        outb.putInt((int) (modified.getTime() / 1000));
      }

      mToHostChannel.write(SFTPChannel.prepareForWrite(outb));
      return readResponseFromHost(9);
    }
    catch (IOException e)
    {
      return new Response(999, e.getMessage());
    }
    finally
    {
      mBufferPool.releaseBuffer(outb);
    }
  }

  /**
   * Set the owner and group ids.
   *
   * @param path
   * @param uid
   * @param gid
   */
  public Response sendSETSTAT(byte[] path, int uid, int gid)
  {
    ByteBuffer outb = mBufferPool.acquireBuffer();
    try
    {
      makeDataMessage(outb, 9, mRequestID++, path, null);
      // Only versions up to 3 (including -1 before INIT) send uid and gid. Later versions throw
      // right away, and the catch turns that into a 999 Response without anything being sent.
      if (mServerVersion <= 3)
      {
        outb.putInt(2); // flags
        outb.putInt(uid);
        outb.putInt(gid);
      }
      else
      {
        throw new IOException("Method not supported in this SFTP protocol version.");
      }
      mToHostChannel.write(SFTPChannel.prepareForWrite(outb));
      return readResponseFromHost(9);
    }
    catch (IOException e)
    {
      return new Response(999, e.getMessage());
    }
    finally
    {
      mBufferPool.releaseBuffer(outb);
    }
  }

  /**
   * Get file attributes.
   *
   * @param path 
   */
  public Response sendSTAT(byte[] path)
  {
    ByteBuffer outb = mBufferPool.acquireBuffer();
    try
    {
      makeDataMessage(outb, 17, mRequestID++, path, null);

      // Protocol versions 4 and 5 take the requested attribute flags
      if (mServerVersion == 4)
      {
        outb.putInt(-2147483139);
      }
      else if (mServerVersion == 5)
      {
        outb.putInt(-2147482627); //flags (4)
      }

      mToHostChannel.write(SFTPChannel.prepareForWrite(outb));
      return readResponseFromHost(17);
    }
    catch (IOException e)
    {
      return new Response(999, e.getMessage());
    }
    finally
    {
      mBufferPool.releaseBuffer(outb);
    }
  }

  /**
   * Write a chunk of data to a file.
   *
   * @param handle The Handle to have data written to.
   * @param offset The offset in the file to which data is begin written.
   * @param buffer The data to be written to the file.
   * @param count The length, in bytes, of the data.
   * @deprecated This function cannot efficiently
   * be used to pipeline writes to the server.
   */
  @Deprecated
  public Response sendWRITE(byte[] handle, long offset, byte[] buffer, int count)
  {
    try
    {
      // Same pairing as sendREAD: one write in flight, with its reply awaited immediately.
      sendWriteRequest(handle, offset, buffer, count);
      return getWriteResponse();
    }
    catch (IOException ex)
    {
      return new Response(999, ex.getMessage());
    }
  }

  /**
   * Pipelined write request.
   * Returns immediately without waiting for server response.
   * Use getWriteResponse to retrieve the result.
   * Result is return in FIFO order.
   * @param handle
   * @param offset
   * @param buffer
   * @param bufferLen
   * @return the request id
   */
  public int sendWriteRequest(byte[] handle, long offset, byte[] buffer, int bufferLen) throws IOException
  {
    ByteBuffer outb = mBufferPool.acquireBuffer();
    try
    {
      // As in sendReadRequest, the ID from before the increment is returned to match the packet.
      int requestId = mRequestID;
      // Only the first bufferLen bytes of buffer go out, after the offset and a 4-byte length; a
      // bufferLen larger than buffer.length makes put throw IndexOutOfBoundsException.
      makeDataMessage(outb, 6, mRequestID++, handle, null).putLong(offset).putInt(bufferLen).put(buffer, 0, bufferLen);
      mToHostChannel.write(SFTPChannel.prepareForWrite(outb));
      return requestId;
    }
    finally
    {
      mBufferPool.releaseBuffer(outb);
    }
  }

  /**
   * Read the response to a write request.
   */
  public Response getWriteResponse() throws IOException
  {
    // Pairs with the oldest outstanding sendWriteRequest, in FIFO order.
    return readResponseFromHost(6);
  }

  /**
   * Get file content hash based on path
   *
   * @param path of the file for which the content hash is requested
   * @param algorithm Hash algorithm used for content hashing.
   * @param offset where to start hashing
   * @param length how much to hash in bytes (zero means the rest of the file)
   * @return a byte array containing the file hash
   */
  public byte[] hashPath(byte[] path, String algorithm, long offset, long length)
      throws IOException
  {
    // The same byte[] is sent as a path or a handle depending on the isHandle flag.
    return hashFile(path, false, algorithm, offset, length);
  }

  /**
   * Get file content hash based on handle
   *
   * @param handle of the file for which the content hash is requested
   * @param algorithm Hash algorithm used for content hashing.
   * @param offset where to start hashing
   * @param length how much to hash in bytes (zero means the rest of the file)
   * @return a byte array containing the file hash
   */
  public byte[] hashHandle(byte[] handle, String algorithm, long offset, long length)
      throws IOException
  {
    return hashFile(handle, true, algorithm, offset, length);
  }

  private byte[] hashFile(byte[] path, boolean isHandle, String algorithm, long offset, long length)
      throws IOException
  {

    ByteBuffer outb = mBufferPool.acquireBuffer();
    try
    {
      // Candidate extension names in preference order; the first one the server advertises is
      // used. For example, algorithm "md5" with a path gives md5-hash, check-file,
      // check-file-name, and if only check-file-name is advertised, that one wins.
      ArrayList extensions = new ArrayList();

      // In case of MD5 we need to account for both new md5-hash-(name|handle) 
      // extensions and the old deprecated check-file extensions.
      if (algorithm.compareTo("md5") == 0)
      {
        extensions.add(isHandle ? "md5-hash-handle" : 
            "md5-hash");
      }
      // The generic name comes before the specific ones; when it matches, it is replaced below by
      // the handle or name variant.
      extensions.add("check-file");
      extensions.add(isHandle ? "check-file-handle" :
          "check-file-name");
      if (isHandle)
      {
        // The content-hash extension is tried only for handles, and last.
        extensions.add("file-content-hash-1@ssh.com");
      }

      String useExt = null;
      int useExtId = -1;

      final int EXTID_CHECK_FILE_HANDLE = 0;
      final int EXTID_CHECK_FILE_NAME = 1;
      final int EXTID_FILE_CONTENT_HASH = 2;
      final int EXTID_MD5_HASH = 3;
      final int EXTID_MD5_HASH_HANDLE = 4;

      // check whether the any of the extensions were provided by server
      for (int i = 0; i < extensions.size(); i++)
      {
        String extName = (String) extensions.get(i);
        if (supportsExtension(extName))
        {
          if (extName.compareTo("check-file") == 0)
          {
            useExt = isHandle ? "check-file-handle" : 
                "check-file-name";
            useExtId = isHandle ? EXTID_CHECK_FILE_HANDLE : EXTID_CHECK_FILE_NAME;

          }
          else
          {
            useExt = extName;
            if (useExt.compareTo("file-content-hash-1@ssh.com") == 0)
            {
              useExtId = EXTID_FILE_CONTENT_HASH;
            }
            else if (useExt.compareTo("md5-hash") == 0)
            {
              useExtId = EXTID_MD5_HASH;
            }
            else if (useExt.compareTo ("md5-hash-handle") == 0)
            {
              useExtId = EXTID_MD5_HASH_HANDLE;
            }
            else if (useExt.compareTo("check-file-handle") == 0)
            {
              useExtId = EXTID_CHECK_FILE_HANDLE;
            }
            else if (useExt.compareTo("check-file-name") == 0)
            {
              useExtId = EXTID_CHECK_FILE_NAME;
            }
          }
          // Stops at the first supported name, so later candidates are never considered.
          break;
        }
      }

      // No candidate is advertised; this includes the case before INIT, when the map is null.
      if (useExt == null)
      {
        throw new IOException("Operation unsupported");
      }

      ByteBuffer bb;
      int sz;
      byte[] data;

      byte[] extBytes = useExt.getBytes("utf8");
      byte[] algBytes = algorithm.getBytes("utf8");
      // Extended request with the chosen name first and the path or handle second; the algorithm
      // and range follow in the layout each extension expects.
      makeDataMessage(outb, 200, mRequestID++, extBytes, path);

      switch (useExtId)
      {
        // check-file variants: algorithm string, 8-byte offset, 8-byte length, and a trailing
        // 4-byte zero.
        case EXTID_CHECK_FILE_HANDLE:
        case EXTID_CHECK_FILE_NAME:
          // Write params as per check-file specification
          outb.putInt(algBytes.length).put(algBytes);
          outb.putLong(offset);
          outb.putLong(length);
          outb.putInt(0);
          break;
        case EXTID_FILE_CONTENT_HASH:
          outb.putInt(algBytes.length).put(algBytes);
          outb.putLong(offset);
          // Write params as per content-hash specification
          outb.putInt((int)length); // 0 = full file
          break;
        case EXTID_MD5_HASH:
        case EXTID_MD5_HASH_HANDLE:
          // md5 variants send no algorithm name, only offset, length and a trailing zero.
          outb.putLong(offset);
          outb.putLong(length); // 0 = full file
          outb.putInt(0);
          break;
      }

      mToHostChannel.write(SFTPChannel.prepareForWrite(outb));
      Response response = readResponseFromHost(200);

      if (response.isError())
      {
        // Unlike the request methods, failures here are thrown as IOException carrying the
        // server's error message.
        throw new IOException(response.getErrorMessage());
      }

      data = response.getBytes();

      bb = ByteBuffer.wrap(data);
      // The reply starts with a length-prefixed string, and its length is checked against the
      // remaining bytes before copying.
      sz = bb.getInt();
      if (sz < 0 || sz > bb.remaining())
      {
        throw new IOException("Operation unsupported");
      }
      byte[] alg = new byte[sz];
      bb.get(alg);
      String strAlg = new String(alg);
      // check extended reply - it does not seem to return the extended reply 
      // string as per the spec, so ensure that at least the algorithm matches
      switch (useExtId)
      {
        case EXTID_CHECK_FILE_HANDLE:
        case EXTID_CHECK_FILE_NAME:
        case EXTID_FILE_CONTENT_HASH:
          // For check-file and content hash, the string must equal the requested algorithm
          // exactly; for both md5 variants it must read "md5-hash".
          if (strAlg.compareTo(algorithm) != 0)
          {
            throw new IOException("Operation unsupported");
          }
          break;
        case EXTID_MD5_HASH:
        case EXTID_MD5_HASH_HANDLE:
          if (strAlg.compareTo("md5-hash") != 0)
          {
            throw new IOException("Operation unsupported");
          }
          break;
      }

      byte[] hash = null;
      switch (useExtId)
      {
        case EXTID_CHECK_FILE_HANDLE:
        case EXTID_CHECK_FILE_NAME:
          sz = bb.getInt();
          // A hash length above 100 removes all three check-file names from the extension map.
          // Later hash calls then skip them and either use another advertised candidate or fail
          // with "Operation unsupported".
          if (sz > 100)
          {
            // server support for checkfile is broken, miscommunicated length beyond any known or expected algorithm
            mServerExtensions.remove("check-file");
            mServerExtensions.remove("check-file-name");
            mServerExtensions.remove("check-file-handle");
            throw new IOException("Operation unsupported");
          }
          if (sz < 0 || sz > bb.remaining())
          {
            throw new IOException("Operation unsupported");
          }
          hash = new byte[sz];
          break;
        case EXTID_FILE_CONTENT_HASH:
        case EXTID_MD5_HASH:
        case EXTID_MD5_HASH_HANDLE:
          sz = bb.getInt();
          if (sz < 0 || sz > bb.remaining())
          {
            throw new IOException("Operation unsupported");
          }
          hash = new byte[sz];
          break;
      }

      // Copies exactly sz bytes into the result; any bytes after the hash are ignored.
      bb.get(hash);

      return hash;
    }
    catch (IOException e)
    {
      throw e;
    }
    finally
    {
      mBufferPool.releaseBuffer(outb);
    }

  }

  /************************************************************************************************
   * The real work gets done down here!
   ***********************************************************************************************/
  private ByteBuffer makeDataMessage(ByteBuffer buffer, int type, int requestID, byte[] param1, byte[] param2)
  {
    // Logging happens before the buffer is touched, at level 100, through a Request object.
    logRequest(type, param1, param2);
    // clear resets position to 0 and limit to capacity; earlier contents are overwritten, not
    // erased.
    buffer.clear();
    // Placeholder for the packet length, which prepareForWrite fills in once the full size is
    // known.
    buffer.putInt(0); // will update later
    buffer.put((byte) type);
    // Every packet has the type at offset 4 and the ID at offset 5, so the first variable field
    // starts at offset 9.
    buffer.putInt(requestID);

    // Null parameters are skipped entirely rather than written as empty strings; an empty array
    // writes a zero length.
    if (param1 != null)
    {
      buffer.putInt(param1.length);
      buffer.put(param1);
    }

    if (param2 != null)
    {
      buffer.putInt(param2.length);
      buffer.put(param2);
    }
    // Returned so callers can chain further puts, as the read and write requests do.
    return buffer;
  }

  private static ByteBuffer prepareForWrite(ByteBuffer buffer)
  {
    // Example: a CLOSE with a 4-byte handle ends at position 17 (4 length + 1 type + 4 ID + 4 +
    // 4), so 13 is stored, since the length excludes its own 4 bytes.
    int oldpos = buffer.position();
    buffer.position(0);
    buffer.putInt(oldpos - 4);
    // Position is restored before flip so that flip sets the limit to the message end, not to 4.
    buffer.position(oldpos); // restore buffer for next usage
    buffer.flip();
    return buffer;
  }

  /**
   * Holds only the 4-byte length prefix of each reply and is reused for every read.
   */
  private final ByteBuffer mLengthBuffer = allocateByteBuffer(4);
  /**
   * Reused for every reply body and replaced by a larger buffer when a reply does not fit.
   */
  private ByteBuffer mFromHostBuffer = allocateByteBuffer(1024);

  private Response readResponseFromHost(int requestType) throws IOException
  {
    Response response;

    //We only want to set the mLast equest Type with valid Request TYpes from client to servr
    //valid response types are only those supported by this client
    if (isValidRequestTypeForClient(requestType))
    {
      mLastRequestType = requestType;
    }

    mLengthBuffer.clear(); // going to reuse this for each read request
    // One read into the 4-byte buffer; on the blocking pipe source it returns at least one byte,
    // or -1 at end of stream.
    int read = mFromHostChannel.read(mLengthBuffer);

    if (read > 0)
    {
      mLengthBuffer.flip();
      // A first read that returns fewer than 4 bytes is rejected rather than continued.
      if (mLengthBuffer.remaining() < 4) // should never happen since the length will always be the first message bytes
      {
        throw new IOException("Unable to read entire message header");
      }
      // The length counts the type byte and everything after it, but not the 4 prefix bytes.
      int length = mLengthBuffer.getInt();
      // the length doesn't include itself
      if (length > 0)
      {
        // the buffer grows as data arrives, up to the announced length
        int total = length;
        // Sizing starts at no more than one block: a 200-byte reply reuses the initial 1024-byte
        // buffer, while a 10,000-byte reply starts from a 4096-byte one.
        mFromHostBuffer = ensureBufferCapacity(mFromHostBuffer, Math.min(length, READ_BUFFER_BLOCK_SIZE));
        // The limit never exceeds the announced length, so a read cannot consume bytes belonging
        // to the next reply.
        mFromHostBuffer.limit(Math.min(total, mFromHostBuffer.capacity()));
        do
        {
          if (!mFromHostBuffer.hasRemaining())
          {
            // The buffer is full but the reply is not done, so growBuffer enlarges it up to total
            // and keeps what was read. For total 10,000 the capacities go 4096, 8192, then 10,000.
            mFromHostBuffer = growBuffer(mFromHostBuffer, total);
          }
          read = mFromHostChannel.read(mFromHostBuffer);
          // -1 means the pipe source closed in the middle of a message.
          if (read < 0)
          {
            throw new IOException("Unexpected end of stream");
          }
          length -= read;
        }
        while (length > 0);
        // Flip so the Response reads from the first body byte up to the last byte received.
        mFromHostBuffer.flip();
      }
      // Response receives the type this method was called with, not one taken from the reply, plus
      // the negotiated version.
      response = new Response(requestType, mFromHostBuffer, mServerVersion);
    }
    else
    {
      // A first read of 0 or -1 ends here.
      throw new IOException("Unexpected length from read operation");
    }

    logResponse(response);
    return response;
  }

  private static final int READ_BUFFER_BLOCK_SIZE = 4096;
  private static ByteBuffer ensureBufferCapacity(ByteBuffer buffer, int capacity)
  {
    // clear runs on the old buffer even when it is kept, so the caller starts at position 0.
    buffer.clear();
    if (buffer.capacity() < capacity)
    {
      int newCapacity;
      // Rounds up to a multiple of 4096: 4096 stays 4096, and 5000 becomes 8192 (1 full block,
      // plus 1).
      if (capacity % READ_BUFFER_BLOCK_SIZE == 0)
      {
        newCapacity = capacity;
      }
      else
      {
        int blocks = capacity / READ_BUFFER_BLOCK_SIZE;
        newCapacity = (blocks + 1) * READ_BUFFER_BLOCK_SIZE;
      }
      // A fresh buffer is allocated; the old one's content is not carried over, since the caller
      // has not written to it yet.
      buffer = allocateByteBuffer(newCapacity);
    }
    return buffer; // return newly allocated buffer or original that still has enough capacity
  }

  private static ByteBuffer growBuffer(ByteBuffer buffer, int totalLength)
  {
    // Long arithmetic keeps the doubling from overflowing int; the result is at least one block
    // and never beyond totalLength.
    long doubled = Math.max((long) buffer.capacity() * 2, (long) READ_BUFFER_BLOCK_SIZE);
    int newCapacity = (int) Math.min(doubled, (long) totalLength);
    ByteBuffer grown = allocateByteBuffer(newCapacity);
    // flip exposes exactly the bytes received so far, so put copies them and leaves the new
    // buffer's position after them for the next read.
    buffer.flip();
    grown.put(buffer);
    return grown;
  }

  /**
   * All buffers allocated for this have byte order BIG_ENDIAN.
   * @param capacity The size of the buffer.
   */
  public static ByteBuffer allocateByteBuffer(int capacity)
  {
    // Every packet field is written with putInt or putLong, so big-endian order sets their byte
    // layout on the wire.
    ByteBuffer buffer = ByteBuffer.allocateDirect(capacity);
    buffer.order(ByteOrder.BIG_ENDIAN);
    return buffer;
  }

  //
  // Log request and response messages
  //
  private void logRequest(int op, byte path1[], byte path2[])
  {
    // Requests log at level 100 and responses at 101.
    session.getLogger().log(100, new Request(op, path1, path2), null);
  }

  private void logResponse(Response response)
  {
    session.getLogger().log(101, response, null);
  }

  /** 
   * Determines whether a request type is one tracked as the client's last request
   * @param requestType
   * @return true if it has valid type and false otherwise
   */
  private boolean isValidRequestTypeForClient(int requestType)
  {
    boolean bClientValidType = false;

    // Types 1, 4 and 12 fall through to default, so sendINIT, sendCLOSE and sendREADDIR never
    // change mLastRequestType.
    switch (requestType)
    {
      case 3:
      case 5:
      case 6:
      case 9:
      case 11:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
      case 18:
      case 200:
        bClientValidType = true;
        break;
      default:
        break;
    }
    return bClientValidType;
  }

  // Converts v5 access mask and open flags to v3/v4 pflags
  private int OpenFlagsV5ToV4(int access, int flags)
  {
    int pflags = 0;

    // access bits
    if ((access & 0x20089) != 0)
    {
      pflags |= 1;
    }
    if ((access & 0x40112) != 0)
    {
      pflags |= 2;
    }
    // Bit 4 can come from the access mask or from flags bit 8, and again below from flags bit
    // 0x10.
    if (((access & 4) != 0) ||
        ((flags & 8) != 0))
    {
      pflags |= 4;
    }

    // flags bits
    if ((flags & 0x10) != 0)
    {
      pflags |= 4;
    }
    // The low three flag bits form one value, not separate bits; value 2 adds nothing, and 1 and 4
    // both map to 0x18.
    int disp = flags & 0x07;
    if (disp == 3)
    {
      pflags |= 0x8;
    }
    else if (disp == 1)
    {
      pflags |= 0x18;
    }
    else if (disp == 0)
    {
      pflags |= 0x28;
    }
    else if (disp == 4)
    {
      pflags |= 0x18;
    }
    if ((flags & 0x20) != 0)
    {
      pflags |= 0x40;
    }
    return pflags;
  }

  // Converts v3/v4 pflags to the v5 access mask, or to the v5 open flags when wantFlags is set
  private int OpenFlagsV4ToV5(int pflags, boolean wantFlags)
  {

    int access = 0;
    int flags = 0;

    // access bits
    if ((pflags & 1) != 0)
    {
      access |= 0x20089;
    }

    if ((pflags & 2) != 0)
    {
      access |= 0x40112;
    }
    if ((pflags & 4) != 0)
    {
      access |= 4;
      flags |= 8;
    }

    // flags for v5
    if ((pflags & 0x10) != 0 && (pflags & 0x8) != 0)
    {
      flags |= 1;
    }
    else if ((pflags & 0x20) != 0 && (pflags & 0x8) != 0)
    {
      // ORing zero leaves flags unchanged; this branch only stops the 0x20 case from reaching the
      // 0x8-only branch below.
      flags |= 0;
    }
    else if ((pflags & 0x8) != 0)
    {
      flags |= 3;
    }
    else
    {
      flags |= 2;
    }

    if ((pflags & 0x40) != 0)
    {
      flags |= 0x20;
    }

    // Both values are computed on every call, which is why sendOPEN calls it once for each.
    return wantFlags ? flags : access;
  }
}
