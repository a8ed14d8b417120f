package com.meldavex.ssh.client;

import com.meldavex.ssh.exception.LocalDisconnectException;
import com.meldavex.ssh.message.Message;
import com.meldavex.ssh.message.channel.ChannelDataMessage;
import com.meldavex.ssh.message.channel.ChannelOpenConfirmationMessage;
import com.meldavex.ssh.message.channel.ChannelOpenFailureMessage;
import com.meldavex.ssh.util.LocalizedMsg;
import com.meldavex.ssh.util.Pk_RXSSH;
import com.meldavex.ssh.util.ResourceUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SocketChannel;
import java.security.MessageDigest;

/**
 * Implementation of RFC4254 Section 6.3.1 which defines the X11 channel type.
 */
public class X11Channel extends Channel {

   /**
    * Created in connect(); the X server address is only known after the client's cookie has been
    * matched, so the socket stays unconnected until then.
    */
   private SocketChannel socketChannel;
   private boolean tcpNoDelay;

   /**
    * Construct this channel in an inactive state.
    *
    * @param session                This channel is tied to the given session.
    * @param nioManager             NIO handling is delegated to this object
    * @param byteBufferPool         The manager of ByteBuffer objects is delegated to this object
    * @param recipientChannelId     The channel id the server assigned to this channel
    * @param initialRemoteWindowLen The initial window size granted by the server
    * @param remoteMaxPacketSize    The maximum packet size accepted by the server
    * @param tcpNoDelay             if true, the Nagle algorithm is disabled
    */
   public X11Channel(Session session, NioManager nioManager, ByteBufferPool byteBufferPool, int recipientChannelId, int initialRemoteWindowLen,
                     int remoteMaxPacketSize, boolean tcpNoDelay) {
      super(session, nioManager, byteBufferPool);
      setRemoteChannelId(recipientChannelId);
      setRemoteMaxPacketSize(remoteMaxPacketSize);
      // start with the window size granted by the server
      adjustRemoteWindowSize(initialRemoteWindowLen);
      // the local maximum packet size is sent to the server in the open confirmation
      setLocalMaxPacketSize(262144);
      this.tcpNoDelay = tcpNoDelay;
   }

   /**
    * Create the socket channel used to reach the X server and confirm the channel open to the peer.
    *
    * If creating the socket channel fails, send a {@link ChannelOpenFailureMessage OPEN_FAILURE} message back to the peer.
    *
    * @throws LocalDisconnectException if the channel is not in its initial state
    */
   void connect() throws LocalDisconnectException {
      // Only STATE_CLOSED, the initial state, may connect. On success the channel moves to STATE_OPEN,
      // which X11SocketToMessageAdapter.shutdownInput checks before closing.
      if (getState() == Pk_RXSSH.STATE_CLOSED) {
         try {
            socketChannel = session.getSocketFactory().createSocketChannel();
            setOutputAdapter(new MessageToX11SocketAdapter(socketChannel));
            // The confirmation advertises the local window and the 262144-byte maximum packet size
            // set in the constructor.
            session.writeMessage(new ChannelOpenConfirmationMessage(getRemoteChannelId(), getLocalChannelId(), getLocalWindowSize(), getLocalMaxPacketSize()));
            session.addChannel(this);
            setState(Pk_RXSSH.STATE_OPEN);
         } catch (IOException e) {
            // Reason code 2 is SSH_OPEN_CONNECT_FAILED from RFC 4254. The channel is not added to
            // the session in this case.
            session.writeMessage(new ChannelOpenFailureMessage(getRemoteChannelId(), 2, e.getMessage(), "en"));
         }
      } else {
         throw new LocalDisconnectException(2,
               new LocalizedMsg("com.meldavex.ssh.util.Resources", "bp",
                     new Object[]{Integer.toString(getRemoteChannelId())}));
      }
   }

   /**
    * Bytes needed to reach the next multiple of 4, e.g. len 18 gives 2 and len 16 gives 0.
    */
   private static int getPadSize(int len) {
      return (-len) & 0x03;
   }

   /**
    * This class receives messages from the SSH server and transforms them into X server connection
    * bytes, i.e., authorization request bytes, and subsequent client X requests.
    */
   protected class MessageToX11SocketAdapter extends MessageToNioChannelAdapter {

      private final Socket socket;
      private boolean authorized;
      private ByteBuffer authorizationBuffer;

      public MessageToX11SocketAdapter(SocketChannel sc) {
         super(sc);
         authorized = false;
         authorizationBuffer = null;
         socket = sc.socket();
      }

      /**
       * If {@link #authorized} is true, write the incoming bytes to the socket. Otherwise, they contain
       * a cookie that must be matched against the one stored in the {@link com.meldavex.ssh.client.X11ForwardInfo}.
       *
       * @param message the incoming message
       * @throws LocalDisconnectException if an unexpected exception occurs
       */
      public void onChannelDataMessage(ChannelDataMessage message) throws LocalDisconnectException {
         // Until the X client's connection setup has been checked, nothing is written to the X
         // server. Bytes are collected across messages until the full setup is present.
         if (!authorized) {
            // read in enough bytes to get the authorization cookies
            ByteBuffer inBuffer = message.getDataBuffer();
            // This moves the message buffer's limit and position to the payload range. The payload
            // is then copied into its own array so later reads don't depend on that buffer.
            inBuffer.limit(message.getDataPosition() + message.getDataLength());
            inBuffer.position(message.getDataPosition());
            byte[] buffer = new byte[inBuffer.remaining()];
            inBuffer.get(buffer);
            ByteBuffer newMessage = ByteBuffer.wrap(buffer);

            if (authorizationBuffer == null) {
               int oldLimit = newMessage.limit();
               // The fixed setup header is 12 bytes. Any bytes past it stay in newMessage and are
               // handled below.
               newMessage.limit(Math.min(12, oldLimit));
               authorizationBuffer = ByteBuffer.allocate(12);
               // copy up to 12 header bytes into the authorization buffer
               authorizationBuffer.put(newMessage);
               newMessage.limit(oldLimit);
            } else {
               // the request is split over several messages: append as much as still fits
               int oldLimit = newMessage.limit();
               // Appends only what still fits, so authorizationBuffer never overflows. The rest
               // stays in newMessage.
               newMessage.limit(Math.min(newMessage.position() + authorizationBuffer.remaining(), oldLimit));
               authorizationBuffer.put(newMessage);
               newMessage.limit(oldLimit);
            }
            // With fewer than 12 header bytes so far, the method returns and waits for the next
            // message.
            if (authorizationBuffer.remaining() == 0) {
               // we've now got the 12 header bytes
               authorizationBuffer.flip();
               // get the endianness of the message
               byte order = authorizationBuffer.get();
               // The first header byte gives the client's byte order: 0x42 for big endian, 0x6c
               // for little endian. Any other value closes the channel without a reply.
               if (order == 0x42) {
                  authorizationBuffer.order(ByteOrder.BIG_ENDIAN);
               } else if (order == 0x6c) {
                  authorizationBuffer.order(ByteOrder.LITTLE_ENDIAN);
               } else {
                  logger.warn("Closing channel " + getLocalChannelId() + " due to invalid X11 connection request");
                  X11Channel.this.close();
                  return;
               }
               authorizationBuffer.get();          // skip one byte
               authorizationBuffer.getShort();     // protocol major
               authorizationBuffer.getShort();     // protocol minor
               // The lengths are unsigned 16-bit values, so masking keeps them in 0..65535.
               int authNameLength = authorizationBuffer.getShort() & 0x0000FFFF;
               int authDataLength = authorizationBuffer.getShort() & 0x0000FFFF;
               authorizationBuffer.getShort();     // skip two bytes
               // now to get the rest of the message
               if (!authorizationBuffer.hasRemaining()) {
                  // The size covers the header, the auth name padded to 4 bytes, and the auth
                  // data, but not the data's own padding. For example, an 18-byte name with 16
                  // data bytes gives 12 + 18 + 2 + 16 = 48. Padding after the data stays in
                  // newMessage and is forwarded with it.
                  int totalRemaining = 12 + authNameLength + getPadSize(authNameLength) + authDataLength;
                  ByteBuffer newTotalBuffer = ByteBuffer.allocate(totalRemaining);
                  authorizationBuffer.flip();
                  newTotalBuffer.put(authorizationBuffer); // copy the old buffer
                  // A new ByteBuffer is big endian by default. The client's order is carried over
                  // because failure replies are encoded with authorizationBuffer.order().
                  newTotalBuffer.order(authorizationBuffer.order());
                  authorizationBuffer = newTotalBuffer;
                  int oldLimit = newMessage.limit();
                  int currentPosition = newMessage.position();
                  newMessage.limit(Math.min(currentPosition + authorizationBuffer.remaining(), oldLimit));
                  authorizationBuffer.put(newMessage);
                  newMessage.limit(oldLimit);
               } else {
                  authorizationBuffer.position(authorizationBuffer.limit());
               }
               if (!authorizationBuffer.hasRemaining()) {
                  // we got all the authorizationBuffer bytes, authorize by matching auth cookie
                  authorizationBuffer.position(12);
                  byte[] authNameBytes = new byte[authNameLength];
                  authorizationBuffer.get(authNameBytes);
                  authorizationBuffer.position(authorizationBuffer.position() + getPadSize(authNameLength));
                  String authNameString = Message.convertToString(authNameBytes);
                  byte[] fakeAuthData = new byte[authDataLength];
                  authorizationBuffer.get(fakeAuthData);
                  // The session is searched by the fake cookie the client presented. A cookie it
                  // doesn't know is rejected with a setup failure reply.
                  X11ForwardInfo forwardInfo = session.getX11ForwardInfo(fakeAuthData);
                  if (forwardInfo == null) {
                     if (logger.isDebugEnabled()) {
                        logger.debug("Cannot find cookie");
                     }
                     String failureReason = ResourceUtils.getResourceString(session.getLocale(), "c9", null);
                     sendConnectionSetupFailure(authorizationBuffer.order(), failureReason);
                     X11Channel.this.disconnect();
                     return;
                  } else if (!authNameString.equals(forwardInfo.getAuthorizationName())) {
                     if (logger.isDebugEnabled()) {
                        logger.debug("Authorization name does not match");
                     }
                     String failureReason = ResourceUtils.getResourceString(session.getLocale(), "c9", null);
                     sendConnectionSetupFailure(authorizationBuffer.order(), failureReason);
                     X11Channel.this.disconnect();
                     return;
                  } else if (!MessageDigest.isEqual(fakeAuthData, forwardInfo.getFakeAuthorizationData())) {
                     if (logger.isDebugEnabled()) {
                        logger.debug("Authorization data does not match");
                     }
                     String failureReason = ResourceUtils.getResourceString(session.getLocale(), "c9", null);
                     sendConnectionSetupFailure(authorizationBuffer.order(), failureReason);
                     X11Channel.this.disconnect();
                     return;
                  } else {
                     authorized = true;
                     if (logger.isDebugEnabled()) {
                        logger.debug("Authorization cookie matched");
                     }
                     // replace the fake authorizationBuffer data with the real authorizationBuffer data
                     byte[] realAuthData = forwardInfo.getRealAuthorizationData();
                     // Rewinds to the start of the auth data and overwrites it with the real
                     // cookie. The real data must not be longer than the fake data, or put throws
                     // BufferOverflowException. If it is shorter, trailing fake bytes remain.
                     authorizationBuffer.position(authorizationBuffer.position() - fakeAuthData.length);
                     authorizationBuffer.put(realAuthData);
                     // now connect the channel to the socket
                     try {
                        // The connect is made while the channel is still blocking. It is switched
                        // to non-blocking only afterwards, and then the input adapter that reads X
                        // server replies is installed.
                        socketChannel.socket().connect(new InetSocketAddress(InetAddress.getByName("localhost"), forwardInfo.getPort()));
                        socketChannel.socket().setTcpNoDelay(tcpNoDelay);
                        socketChannel.configureBlocking(false);
                        setInputAdapter(new X11SocketToMessageAdapter(socketChannel));
                        /*
                        * send the data that was used for authorization followed by
                        * whatever else arrived in the message
                        */
                        authorizationBuffer.flip();
                        // Joins the rewritten setup with whatever followed it in this message, so
                        // no client bytes are lost. After the get, authorizationBuffer.limit()
                        // equals the number of setup bytes copied, which is the offset used for
                        // the trailing bytes.
                        buffer = new byte[authorizationBuffer.remaining() + newMessage.remaining()];
                        authorizationBuffer.get(buffer, 0, authorizationBuffer.remaining());
                        newMessage.get(buffer, authorizationBuffer.limit(), newMessage.remaining());
                        write(ByteBuffer.wrap(buffer));
                        authorizationBuffer = null;
                        authorized = true;
                     } catch (IOException e) {
                        if (logger.isDebugEnabled()) {
                           logger.warn("Closing channel " + getLocalChannelId() + " due to X server connection failure: ", e);
                        } else {
                           logger.warn("Closing channel " + getLocalChannelId() + " due to X server connection failure: " + e);
                        }
                        X11Channel.this.close();
                     }
                  }
               }
            }
         } else {
            super.onChannelDataMessage(message);
         }
      }

      public boolean isShutdown() {
         // Also counts as shut down when the channel is closing before the socket was ever
         // connected, for example while authorization was still pending.
         return socket.isOutputShutdown() || socket.isClosed() || (isShuttingDown() && !socket.isConnected());
      }

      /**
       * Close the channel if socket input is already shut down; otherwise only shut down the socket output.
       */
      protected void closeChannel() {
         // Half-close: the whole channel is closed only once both socket directions are shut down.
         // Otherwise only the output side is shut down.
         if (socket.isInputShutdown()) {
            super.closeChannel();
         } else if (!socket.isOutputShutdown()) {
            try {
               socket.shutdownOutput();
            } catch (IOException e) {
               logger.debug("Caught exception while closing socket output", e);
            }
         }
      }

      /**
       * Send an X11 connection setup failure reply back to the X client over this channel.
       *
       * @param networkByteOrder the byte order of the X client
       * @param reason           a human-readable reason for the failure
       */
      private void sendConnectionSetupFailure(ByteOrder networkByteOrder, String reason) {
         int success = 0;
         int protocolMajorVersion = 11;
         int protocolMinorVersion = 0;
         byte[] reasonBytes = Message.convertToBytes(reason);
         // The reason length is sent in a single byte, so at most 255 bytes are kept. Truncation
         // may cut a multi-byte character.
         if (reasonBytes.length > 255) {
            byte[] truncatedBytes = new byte[255];
            System.arraycopy(reasonBytes, 0, truncatedBytes, 0, 255);
            reasonBytes = truncatedBytes;
         }
         // The additional data length is counted in 4-byte units, rounded up. For example, a
         // 10-byte reason gives 3 units and 2 pad bytes, for a 20-byte reply.
         int additionalDataLen = (reasonBytes.length + 3) >> 2;
         int remaining = reasonBytes.length % 4;
         int padLen = remaining == 0 ? 0 : 4 - remaining;
         ByteBuffer replyBuf = ByteBuffer.allocate(8 + reasonBytes.length + padLen);
         replyBuf.order(networkByteOrder);
         // A first byte of 0 marks a failed setup. The reply is encoded in the client's byte
         // order.
         replyBuf.put((byte) success);
         replyBuf.put((byte) reasonBytes.length);
         replyBuf.putShort((short) protocolMajorVersion);
         replyBuf.putShort((short) protocolMinorVersion);
         replyBuf.putShort((short) additionalDataLen);
         replyBuf.put(reasonBytes);
         while (padLen > 0) {
            padLen--;
            replyBuf.put((byte) 0);
         }
         try {
            replyBuf.flip();
            ChannelDataMessage dataMessage = new ChannelDataMessage(getRemoteChannelId(), replyBuf, 0, replyBuf.remaining());
            X11Channel.this.sendMessage(dataMessage);
         } catch (LocalDisconnectException e) {
            if (logger.isDebugEnabled()) {
               logger.debug("Failed to send ConnectionSetupReply to forwarded x-client");
            }
         }
      }

   }

   protected class X11SocketToMessageAdapter extends NioChannelToMessageAdapater {

      private final Socket socket;

      public X11SocketToMessageAdapter(SocketChannel sc) {
         super(sc);
         socket = sc.socket();
      }

      public boolean isShutdown() {
         return socket.isInputShutdown() || socket.isClosed();
      }

      protected void shutdownInput() {
         super.shutdownInput();
         // Only a channel in STATE_OPEN is closed here, so input ending before connect() finished
         // doesn't close the channel.
         if (X11Channel.this.getState() == Pk_RXSSH.STATE_OPEN) {
            if (logger.isDebugEnabled()) {
               logger.debug("Closing channel " + getLocalChannelId() + " due to X server input shutdown");
            }
            X11Channel.this.close();
         }
      }

      /**
       * Close the channel if socket output is already shut down; otherwise only shut down the socket input.
       */
      protected void closeChannel() {
         // Mirror of the output adapter: the channel is closed only when the output side is
         // already shut down.
         if (socket.isOutputShutdown()) {
            super.closeChannel();
         } else if (!socket.isInputShutdown()) {
            try {
               socket.shutdownInput();
            } catch (IOException e) {
               logger.debug("Caught exception while closing socket input", e);
            }
         }
      }

   }

}
