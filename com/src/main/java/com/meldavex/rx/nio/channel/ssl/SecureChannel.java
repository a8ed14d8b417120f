package com.meldavex.rx.nio.channel.ssl;

import com.meldavex.rx.nio.buffer.ByteBufferPool;
import com.meldavex.rx.nio.channel.ChannelReader;
import com.meldavex.rx.nio.channel.ChannelWriter;
import com.meldavex.rx.nio.channel.NioChannel;
import com.meldavex.rx.nio.channel.NioChannelAddress;
import com.meldavex.rx.nio.channel.NioChannelUtil;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.security.RXSecurity;
import com.meldavex.rx.util.NamedThreadFactory;
import com.meldavex.rx.util.PrefixLogger;
import com.meldavex.rx.util.StaticExecutorService;
import com.meldavex.rx.util.threadpool.ThreadPoolExecutorFactory;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ClosedChannelException;
import java.security.cert.Certificate;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.logging.log4j.LogManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class implements a channel secured by SSL/TLS.
 *
 */
final class SecureChannel implements NioChannel {
  /**
   * Gives channel names SecureChannel-1, SecureChannel-2, and so on, unique within the process.
   */
  private static final AtomicInteger nextConnectionId = new AtomicInteger(1);
  /**
   * No core threads and a SynchronousQueue: each delegated task goes to an idle thread or a new
   * one, never a queue. Threads idle for 1 second are reclaimed.
   */
  private static final Executor backgroundExecutor = new
      StaticExecutorService() {
        @Override
        protected ExecutorService create() {
          NamedThreadFactory threadFactory = new NamedThreadFactory(
              "SecureSocketChannel", true);
          return ThreadPoolExecutorFactory.build(0, Integer.MAX_VALUE, 1,
              TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
              threadFactory, false);
        }
      };

  private final NioChannel channel;
  private final BigEndianByteBufferPool bufferFactory;
  private final SSLEngine engine;
  private final String name;
  private final PrefixLogger logger;
  private int applicationBufferSize = 512;
  private NioExecutor executor;
  private final ReentrantLock notifyLock = new ReentrantLock();

  private final ChannelReader netReader = new NetReader();
  private boolean hasReadInterest;
  private ByteBuffer netInputBuffer;
  private ByteBuffer appInputBuffer;
  private boolean appInputEOF;
  private Future<Void> readableNotificationTask;

  private final ChannelWriter netWriter = new NetWriter();
  private boolean hasWriteInterest;
  private ByteBuffer netOutputBuffer;
  private Future<Void> writableNotificationTask;
  private boolean executingDoHandshake;
  private boolean outboundClosing;
  private boolean outboundClosed;

  private Future<Void> forceOutboundShutdownTask;
  private boolean inboundClosing;
  private boolean inboundClosed;
  private Future<Void> forceInboundShutdownTask;

  private boolean shutdown;
  private SSLException sslException;
  private IOException readException;
  private IOException writeException;

  private ChannelReader reader;
  private ChannelWriter writer;
  private boolean inputShutdown;
  private boolean outputShutdown;
  private boolean handshaking;
  private boolean closed;

  /**
   * Constructs an channel secured by SSL.
   *
   * @param channel channel to be secured
   * @param bufferPool pool of byte buffers for network I/O
   * @param engine engine providing SSL support
   */
  SecureChannel(NioChannel channel, ByteBufferPool bufferPool,
                SSLEngine engine) {
    this.executor = channel.getExecutor();
    this.channel = channel;
    this.bufferFactory = new BigEndianByteBufferPool(bufferPool);
    this.engine = engine;
    this.name = "SecureChannel-" + nextConnectionId.getAndIncrement();
    this.logger = new PrefixLogger(LogManager.getLogger(getClass().getName()),
        this.name + " - ");

    if (logger.isDebugEnabled()) {
      logger.debug(getDescription());
    }
  }

  /**
   * Creates an instance without a channel, engine or logger.
   */
  protected SecureChannel() {
    this.channel = null;
    this.bufferFactory = null;
    this.engine = null;
    this.name = null;
    this.logger = null;
  }

  /**
   * @return The name of this channel
   */
  @Override
  public String toString() {
    return name;
  }

  /**
   * @return The name of this channel
   */
  @Override
  public String getName() {
    return name;
  }

  /**
   * @return A description of this channel
   */
  @Override
  public String getDescription() {
    return name + " <=> " + channel.getDescription();
  }

  /**
   * Returns the local address of this channel.
   *
   * @return the local address of this channel
   * @throws UnsupportedOperationException if this {@code NioChannel} does not
   * have a local address
   */
  @Override
  public NioChannelAddress getLocalAddress() {
    NioChannelAddress address = channel.getLocalAddress();
    // The secure form of the underlying scheme gets an "s" suffix, e.g. "tcp" becomes "tcps".
    String scheme = address.getScheme() + "s";
    return NioChannelAddress.getInstance(scheme, address.getInetSocketAddress(),
        address.getPath(), address.getParameters());
  }

  /**
   * Returns the remote address of this channel.
   *
   * @return the remote address of this channel
   * @throws UnsupportedOperationException if this {@code NioChannel} does not
   * have a remote address
   */
  @Override
  public NioChannelAddress getRemoteAddress() {
    NioChannelAddress address = channel.getRemoteAddress();
    String scheme = address.getScheme() + "s";
    return NioChannelAddress.getInstance(scheme, address.getInetSocketAddress(),
        address.getPath(), address.getParameters());
  }

  /**
   * Returns the certificates the peer presented in the handshake.
   *
   * @return the peer's certificate chain
   * @throws SSLPeerUnverifiedException - if the peer is not verified.
   * @see javax.net.ssl.SSLSession#getPeerCertificates()
   */
  @Override
  public Certificate[] getRemoteCertificates()
      throws SSLPeerUnverifiedException {
    return engine.getSession().getPeerCertificates();
  }

  /**
   * Returns the executor used for callback notifications and the scheduling
   * of this channel's operations.
   *
   * @return the executor used for callback notifications and the scheduling
   *   of this channel's operations
   */
  @Override
  public synchronized NioExecutor getExecutor() {
    return executor;
  }

  /**
   * Changes the executor used for callbacks and the scheduling of this
   * channel's operations.
   *
   * @param executor the executor used for callbacks and the scheduling of this
   *   channel's operations
   * @throws IllegalArgumentException if {@code executor} is {@code null}
   */
  @Override
  public synchronized void setExecutor(@NotNull NioExecutor executor) {
    // Remove all read and write interest and re-add it so that all callbacks
    // occur on the correct thread.
    setReaderImpl(null);
    setWriterImpl(null);

    this.executor = executor;
    updateReadInterest();
    // Network write interest is restored only if encrypted bytes are still waiting to be sent.
    setWriteInterest(netOutputBuffer != null && netOutputBuffer.remaining() > 0);
    channel.setExecutor(executor);
  }

  /**
   * Changes the priority of this channel relative to those of the same type.
   *
   * @param priority the priority of this channel relative to those of the same
   *   type.
   */
  @Override
  public void setPriority(int priority) {
    channel.setPriority(priority);
  }

  /**
   * Initiates an SSL/TLS handshake on the connection and blocks until the
   * handshake has completed.
   *
   * @throws IOException if there was an error
   */
  @Override
  public synchronized void handshake() throws IOException {
    // Begins a handshake only when none is in progress. A caller arriving mid-handshake just waits
    // for it to finish.
    if (!handshaking) {
      logger.debug("Initiating TLS handshake");
      engine.beginHandshake();
      // Initiate handshake.
      checkHandshakeStatus(null);
    }

    boolean interrupted = false;

    try {
      while (true) {
        // Rechecked on every wake-up. setReadException(), setWriteException() and
        // setSslException() all call notifyAll(), so a failure ends the wait with an exception
        // instead of hanging.
        checkForException();

        if (!handshaking) {
          logger.debug("Observed TLS handshake completion");

          if (RXSecurity.isFipsMode()) {
            checkStrongCrypto();
          }
          break;
        }

        logger.debug("Waiting for TLS handshake to complete");

        try {
          wait();
        } catch (InterruptedException e) {
          interrupted = true;
        }
      }
    } finally {
      // Waiting continues after an interrupt; the interrupt flag is restored once the handshake
      // ends.
      if (interrupted) {
        Thread.currentThread().interrupt();
      }
    }
  }

  /**
   * The check is skipped when the local side presented a certificate. Otherwise the peer's
   * end-entity certificate, element 0 of the chain, must carry a key strong enough for the
   * negotiated cipher suite. Failure is recorded as the channel's SSL exception and fails later
   * reads, writes and handshake waits.
   */
  private void checkStrongCrypto() {
    String cipher = engine.getSession().getCipherSuite();

    // no check when a local certificate was used in the session
    if (engine.getSession().getLocalCertificates() != null) {
      return;
    }

    // otherwise, check whether the other peer's cert is ok with
    // the selected algo
    try {
      Certificate[] certificates = getRemoteCertificates();

      if (!SslFipsRestrictions.isFipsStrengthKey(cipher,
          certificates[0].getPublicKey())) {
        setSslException(new SSLHandshakeException(
            "Certificate used in handshake has insufficient length"
                + " for cipher: " + cipher));
      }
    } catch (SSLPeerUnverifiedException ignore) {
      setSslException(new SSLHandshakeException("Couldn't access"
          + " certificates to check for FIPS validity."));
    }
  }

  /**
   * Sets the channel reader which will be notified when this job can read.
   * A reference to this reader is held by the channel.
   *
   * @param reader channel reader
   * @param forceRead whether or not to force a read notification
   * @throws ClosedChannelException if this channel is closed
   */
  @Override
  public synchronized void setReader(@Nullable ChannelReader reader,
                                     boolean forceRead)
      throws ClosedChannelException {
    NioChannelUtil.assertNoForceReadIfNoReader(reader, forceRead);

    if (inputShutdown) {
      throw new ClosedChannelException();
    }

    setReaderImpl(reader);
    scheduleReadableNotification(forceRead);
  }

  private synchronized void setReaderImpl(@Nullable ChannelReader reader) {
    if (this.reader != reader) {
      if (reader != null) {
        logger.trace("Set client read interest");
      } else {
        logger.trace("Unset client read interest");
      }

      this.reader = reader;
      updateReadInterest();
    }
  }

  /**
   * Reads a sequence of bytes from this channel into the given buffer.
   * An attempt is made to read up to {@code dst.remaining()} bytes from the
   * channel.
   *
   * @param dst buffer into which bytes are to be transferred
   * @return the number of bytes read or -1 if the end-of-stream is reached
   * @throws IOException if the channel has been asynchronously
   *                     closed; another thread has interrupted the current
   *                     thread; or some other I/O error occurs
   */
  @Override
  public synchronized int read(ByteBuffer dst) throws IOException {
    if (inputShutdown) {
      throw new ClosedChannelException();
    }

    // First copy bytes from buffered application byte stream.
    int appBytesRead = 0;

    // appInputBuffer is kept in fill mode between calls. It is flipped to copy out, and when dst
    // is smaller it is copied through a temporary limit and compacted back to fill mode, keeping
    // the rest.
    if (appInputBuffer != null) {
      appInputBuffer.flip();

      if (appInputBuffer.remaining() > dst.remaining()) {
        int limit = appInputBuffer.limit();
        int bytesToCopy = dst.remaining();
        appBytesRead += bytesToCopy;

        appInputBuffer.limit(appInputBuffer.position() + bytesToCopy);
        dst.put(appInputBuffer);
        appInputBuffer.limit(limit);

        appInputBuffer.compact();
      } else {
        appBytesRead += appInputBuffer.remaining();
        dst.put(appInputBuffer);
        bufferFactory.checkIn(appInputBuffer);
        appInputBuffer = null;
      }
    }

    // The network is read only once buffered bytes are exhausted, so decrypted data is never
    // reordered.
    if (appInputBuffer == null) {
      checkForSslOrReadException();

      try {
        appBytesRead += readAndUnwrap(dst);
      } catch (IOException e) {
        shutdownInbound();
        throw e;
      }
    } else {
      // Bytes are still buffered, so make sure another readable
      // notification is scheduled.
      scheduleReadableNotification(false);
    }

    // -1 is returned only after inbound has closed and every buffered byte has been delivered.
    // appInputEOF then stops further end-of-stream notifications.
    if (appBytesRead > 0) {
      computeApplicationBufferSize(appBytesRead);
      return appBytesRead;
    } else if (inboundClosed && appInputBuffer == null) {
      appInputEOF = true;
      return -1;
    } else {
      return 0;
    }
  }

  /**
   * Consumes network input only while no decrypted bytes are buffered, so data reaches the client
   * in order. Returns only the bytes placed directly into dst; overflow bytes stay in
   * appInputBuffer.
   */
  private synchronized int readAndUnwrap(ByteBuffer dst)
      throws IOException {
    int position = dst.position();

    if (engine.isInboundDone()) {
      shutdownInbound();
    } else if (appInputBuffer == null) {
      int netBytesRead = fillNetInputBuffer();
      netInputBuffer.flip();

      SSLEngineResult result;

      // The loop stops when a record was only partly received (nothing consumed), when the network
      // buffer is drained, or when decrypted data spilled into appInputBuffer.
      do {
        result = unwrap(dst);
      } while (result.bytesConsumed() > 0 && netInputBuffer.remaining() > 0
          && appInputBuffer == null);

      // A partial record is kept, compacted back to fill mode, for the next read.
      if (netInputBuffer.remaining() > 0) {
        netInputBuffer.compact();
      } else {
        bufferFactory.checkIn(netInputBuffer);
        netInputBuffer = null;
      }

      SSLEngineResult.Status status = result.getStatus();

      // If the connection is closed (including errors)
      if (status == SSLEngineResult.Status.CLOSED) {
        shutdownInbound();
      } else if (status == SSLEngineResult.Status.BUFFER_UNDERFLOW
          && netBytesRead == -1) {
        shutdownInbound();
      }

      scheduleReadableNotification(false);
      // Passing NEED_UNWRAP keeps this read path from queuing another DoHandshake when the engine
      // still only needs more input; the next readable event continues it.
      checkHandshakeStatus(SSLEngineResult.HandshakeStatus.NEED_UNWRAP);
    }

    return dst.position() - position;
  }

  /**
   * Shuts down the input side of this channel.  Further calls to
   * {@link #read(ByteBuffer)} throw {@link ClosedChannelException} and
   * {@link #isInputShutdown()} returns {@code true}.
   *
   * @throws IOException if an I/O error occurs
   */
  @Override
  public synchronized void shutdownInput() throws IOException {
    // With output already shut this becomes a full close. Otherwise network reading continues so
    // inbound records are drained and discarded; updateReadInterest() is called explicitly because
    // setReaderImpl() recomputes interest only when the reader changes.
    if (!inputShutdown) {
      logger.debug("Client shutting down input");
      appInputEOF = true;

      if (appInputBuffer != null) {
        logger.trace("Discarding {} application input bytes due client"
            + " input shutdown", appInputBuffer.position());
        bufferFactory.checkIn(appInputBuffer);
        appInputBuffer = null;
      }

      if (outputShutdown) {
        close();
      } else {
        inputShutdown = true;
        setReaderImpl(null);
        updateReadInterest();
      }
    }
  }

  /**
   * Tells whether or not this channel's input is shutdown.
   *
   * @return {@code true} if this channel's input is shutdown, otherwise
   *         {@code false}.
   */
  @Override
  public synchronized boolean isInputShutdown() {
    return inputShutdown;
  }

  /**
   * Sets whether there is interest in reading from the underlying socket.
   */
  private synchronized void updateReadInterest() {
    // During a handshake the network is read whenever no decrypted data is waiting. Otherwise it
    // is read for a client reader with an empty buffer, or after input shutdown so incoming
    // records can be drained and discarded until the peer closes.
    boolean wantReadInterest;

    if (isHandshaking()) {
      wantReadInterest = appInputBuffer == null;
    } else {
      wantReadInterest = inputShutdown
          || (reader != null && appInputBuffer == null);
    }

    // Read interest is left unchanged once the underlying channel's input
    // is shut down.
    if (wantReadInterest != hasReadInterest
        && !channel.isInputShutdown()) {
      try {
        hasReadInterest = wantReadInterest;

        if (hasReadInterest) {
          logger.trace("Registering for readable");
          channel.setReader(netReader, false);
        } else {
          logger.trace("Unregistering for readable");
          channel.setReader(null, false);
        }
      } catch (ClosedChannelException ignore) {
        if (wantReadInterest) {
          logger.warn("Failed to add read interest because the channel"
              + " is closed");
        } else {
          logger.debug("Failed to remove read interest because the channel"
              + " is closed");
        }
      }
    }
  }

  /**
   * Schedules or cancels a readable notification in the executor task queue
   * based on whether there is client read interest and buffered data.
   */
  private synchronized void scheduleReadableNotification(boolean forceRead) {
    boolean notify = false;
    String message = null;

    if (reader != null) {
      if (forceRead) {
        message = "Scheduling readable notification due to a force read"
            + " request";
        notify = true;
      } else if (appInputBuffer != null) {
        message = "Scheduling readable notification due to non-empty"
            + " application input buffer";
        notify = true;
      } else if (inboundClosing && !appInputEOF) {
        message = "Scheduling readable notification due to engine inbound"
            + " done";
        notify = true;
      }
    }

    if (notify && readableNotificationTask == null) {
      logger.trace(message);
      readableNotificationTask = executor.submit(new DoReadableNotify(), null);
    } else if (!notify && readableNotificationTask != null) {
      logger.trace("Canceling readable notification");
      readableNotificationTask.cancel(false);
      readableNotificationTask = null;
    }
  }

  /**
   * Sets the channel writer which will be notified when this channel can write.
   * A reference to this writer is held by the channel.
   *
   * @param writer channel writer
   * @throws ClosedChannelException if this channel is closed
   */
  @Override
  public synchronized void setWriter(ChannelWriter writer)
      throws ClosedChannelException {
    if (outputShutdown) {
      throw new ClosedChannelException();
    }

    setWriterImpl(writer);
  }

  private synchronized void setWriterImpl(@Nullable ChannelWriter writer) {
    if (this.writer != writer) {
      if (writer != null) {
        logger.trace("Set client write interest");
      } else {
        logger.trace("Unset client write interest");
      }

      this.writer = writer;
      scheduleWritableNotification();
    }
  }

  /**
   * Writes a sequence of bytes to this channel from the given buffer.
   * An attempt is made to write up to {@code src.remaining()} bytes to the
   * channel. A single invocation of this method may not write all of the
   * bytes.
   *
   * @param src the buffer from which output bytes are retrieved
   * @return the number of bytes written, possibly zero
   * @throws IOException if there were errors.
   */
  @Override
  public synchronized int write(ByteBuffer src) throws IOException {
    if (outputShutdown) {
      throw new ClosedChannelException();
    }

    checkForSslOrWriteException();

    try {
      return wrapAndWrite(src);
    } catch (IOException e) {
      shutdownOutbound(false);
      throw e;
    }
  }

  /**
   * The loop repeats while wrap() produces bytes, or while it overflowed and the flush emptied the
   * output buffer, so there is room again. It stops when nothing was produced or unsent bytes
   * remain. Those bytes are then sent from NetWriter once the channel becomes writable.
   */
  private synchronized int wrapAndWrite(ByteBuffer src) throws IOException {
    int srcBytesConsumed = src.position();

    SSLEngineResult result;

    do {
      result = wrap(src);
      flushNetOutputBuffer();
    } while (result.bytesProduced() > 0
        || (result.getStatus()
        == SSLEngineResult.Status.BUFFER_OVERFLOW && netOutputBuffer == null));

    // A CLOSED status not started by this side means the engine closed outbound itself. Shutdown
    // then follows the normal path.
    if (result.getStatus() == SSLEngineResult.Status.CLOSED
        && !outboundClosing) {
      shutdownOutbound(false);
    }

    checkHandshakeStatus(SSLEngineResult.HandshakeStatus.NEED_WRAP);

    return src.position() - srcBytesConsumed;
  }

  /**
   * Shuts down the output side of this channel. Further calls to
   * {@link #write(ByteBuffer)} throw {@link ClosedChannelException} and
   * {@link #isOutputShutdown()} returns {@code true}.
   *
   * @throws IOException if an I/O error occurs
   */
  @Override
  public synchronized void shutdownOutput() throws IOException {
    if (!outputShutdown) {
      logger.debug("Client shutting down output");

      // Only the client-facing side is marked here; the engine is closed outbound later, by
      // close() or after a write error.
      if (inputShutdown) {
        close();
      } else {
        outputShutdown = true;
        setWriterImpl(null);
      }
    }
  }

  /**
   * Tells whether or not this channel's output is shutdown.
   *
   * @return {@code true} if this channel's output is shutdown, otherwise
   *         {@code false}.
   */
  @Override
  public synchronized boolean isOutputShutdown() {
    return outputShutdown;
  }

  private synchronized void setWriteInterest(boolean interest) {
    if (interest != hasWriteInterest) {
      hasWriteInterest = interest;

      try {
        if (hasWriteInterest) {
          logger.trace("Registering for writable");
          channel.setWriter(netWriter);
        } else {
          logger.trace("Unregistering for writable");
          channel.setWriter(null);
        }
      } catch (ClosedChannelException ignore) {
        if (interest) {
          logger.warn("Failed to add write interest because the channel"
              + " is closed");
        } else {
          logger.debug("Failed to remove write interest because the channel"
              + " is closed");
        }
      }
    }
  }

  /**
   * Schedules or cancels a writable notification in the executor task queue
   * based on whether there is client write interest and if there is room in
   * the network output buffer.
   */
  private synchronized void scheduleWritableNotification() {
    boolean notify = writer != null && !outboundClosing
        && netOutputBuffer == null && !isHandshaking();

    if (notify && writableNotificationTask == null) {
      logger.trace("Scheduling writable notification");
      writableNotificationTask = executor.submit(new DoWritableNotify(), null);
    } else if (!notify && writableNotificationTask != null) {
      logger.trace("Canceling writable notification");
      writableNotificationTask.cancel(false);
      writableNotificationTask = null;
    } else if (writableNotificationTask != null) {
      logger.trace("Writable notification already scheduled");
    } else if (writer == null) {
      logger.trace("Writable notification not scheduled: Client does not have"
          + " write interest");
    } else if (outboundClosing) {
      logger.trace("Writable notification not scheduled: Outbound is closing");
    } else if (netOutputBuffer != null) {
      logger.trace("Writable notification not scheduled: {} byte(s) in"
          + " network output buffer", netOutputBuffer.position());
    } else {
      logger.trace("Writable notification not scheduled: Handshake in"
          + " progress ({})", engine.getHandshakeStatus());
    }
  }

  /**
   * Tells whether or not this channel is open.
   *
   * @return {@code true} if, and only if, this channel is open
   */
  @Override
  public synchronized boolean isOpen() {
    return !closed;
  }

  /**
   * Closes this channel. After a channel is closed, further attempts to call
   * reading or writing methods will result in a
   * {@link ClosedChannelException}.
   */
  @Override
  public synchronized void close() {
    // Reader and writer are cleared first so no client callback follows close. Outbound is closed
    // now, with close_notify. Inbound is forced shut after 10 seconds unless the peer's close
    // arrives first.
    if (!closed) {
      logger.debug("Client closing the channel");

      setReaderImpl(null);
      setWriterImpl(null);

      appInputEOF = true;

      if (appInputBuffer != null) {
        logger.trace("Discarding {} application input bytes due to"
            + " client close", appInputBuffer.position());
        bufferFactory.checkIn(appInputBuffer);
        appInputBuffer = null;
      }

      inputShutdown = true;
      outputShutdown = true;
      closed = true;

      scheduleReadableNotification(false);
      scheduleWritableNotification();
      shutdownOutbound(false);

      if (!inboundClosing) {
        forceInboundShutdownTask = executor.submit(new ForceInboundShutdown(),
            null, 10, TimeUnit.SECONDS);
      }
    }
  }

  private synchronized void setReadException(IOException exception) {
    if (readException == null) {
      readException = exception;
      notifyAll();
    }
  }

  private synchronized void setWriteException(IOException exception) {
    if (writeException == null) {
      writeException = exception;
      notifyAll();
    }
  }

  private synchronized void setSslException(SSLException exception) {
    if (sslException == null) {
      sslException = exception;
      notifyAll();
    }
  }

  private synchronized void checkForSslOrReadException() throws IOException {
    if (sslException != null) {
      throw new SSLException(sslException.getMessage(), sslException);
    }

    if (readException != null) {
      throw new IOException(readException.getMessage(), readException);
    }
  }

  private synchronized void checkForSslOrWriteException() throws IOException {
    if (sslException != null) {
      throw new SSLException(sslException.getMessage(), sslException);
    }

    if (writeException != null) {
      throw new IOException(writeException.getMessage(), writeException);
    }
  }

  private synchronized void checkForException() throws IOException {
    if (sslException != null) {
      throw new SSLException(sslException.getMessage(), sslException);
    }

    if (writeException != null) {
      throw new IOException(writeException.getMessage(), writeException);
    }

    if (readException != null) {
      throw new IOException(readException.getMessage(), readException);
    }
  }

  /**
   * Returns whether the engine is in the middle of a handshake.
   *
   * @return True if the engine needs to wrap, unwrap or run a task.
   */
  private boolean isHandshaking() {
    SSLEngineResult.HandshakeStatus handshakeStatus =
        engine.getHandshakeStatus();
    return handshakeStatus == SSLEngineResult.HandshakeStatus.NEED_WRAP
        || handshakeStatus == SSLEngineResult.HandshakeStatus.NEED_UNWRAP
        || handshakeStatus == SSLEngineResult.HandshakeStatus.NEED_TASK;
  }

  private synchronized void checkHandshakeStatus(
      @Nullable SSLEngineResult.HandshakeStatus ignore)
      throws IOException {
    boolean oldHandshaking = handshaking;
    SSLEngineResult.HandshakeStatus handshakeStatus =
        engine.getHandshakeStatus();

    handshaking =
        handshakeStatus == SSLEngineResult.HandshakeStatus.NEED_WRAP
            || handshakeStatus == SSLEngineResult.HandshakeStatus.NEED_UNWRAP
            || handshakeStatus == SSLEngineResult.HandshakeStatus.NEED_TASK;

    // Only one DoHandshake is queued at a time. A status equal to the one the caller just handled
    // queues none, because that caller's own path continues the handshake.
    if (handshaking && !executingDoHandshake
        && handshakeStatus != ignore) {
      executor.execute(new DoHandshake());
    }

    if (handshaking != oldHandshaking) {
      if (handshaking) {
        logger.debug("Handshaking started");
      } else {
        logger.debug("Handshaking finished");

        // This runs before notifyAll(), so a thread waiting in handshake() sees any exception it
        // records on its next checkForException().
        if (RXSecurity.isFipsMode()) {
          checkStrongCrypto();
        }
      }

      notifyAll(); // wake threads waiting in handshake()
    }

    updateReadInterest();
    scheduleWritableNotification();
  }

  /**
   * Steps the handshake until the engine status stops changing. For NEED_TASK the status stays the
   * same after the tasks are handed off, so the loop ends. TaskRunner queues a new DoHandshake
   * when each task finishes.
   */
  private synchronized void doHandshake() throws IOException {
    SSLEngineResult.HandshakeStatus handshakeStatus =
        engine.getHandshakeStatus();
    SSLEngineResult.HandshakeStatus oldHandshakeStatus = null;

    // Keep stepping the handshake as long as its status changes.
    while (handshakeStatus != oldHandshakeStatus) {
      SSLEngineResult.HandshakeStatus localHandshakeStatus = handshakeStatus;
      oldHandshakeStatus = localHandshakeStatus;

      switch (localHandshakeStatus) {
        case NEED_UNWRAP: {
          doHandshakeUnwrap();
          break;
        }
        case NEED_WRAP: {
          doHandshakeWrap();
          break;
        }
        case NEED_TASK: {
          doHandshakeTasks();
          break;
        }
        // FINISHED or NOT_HANDSHAKING: update the handshaking flag and read/write interest, then
        // stop.
        default: {
          checkHandshakeStatus(null);
          return;
        }
      }

      handshakeStatus = engine.getHandshakeStatus();
    }
  }

  private boolean doHandshakeUnwrap() {
    try {
      final ByteBuffer dummyBuffer = ByteBuffer.allocate(0);
      readAndUnwrap(dummyBuffer);
      return false;
    } catch (IOException ioe) {
      logger.trace("Caught IOException performing handshake", ioe);
      shutdownInbound();
    }

    return false;
  }

  private boolean doHandshakeWrap() {
    try {
      ByteBuffer dummyBuffer = ByteBuffer.allocate(0);
      wrapAndWrite(dummyBuffer);
    } catch (IOException ioe) {
      logger.trace("Caught IOException performing handshake", ioe);
      shutdownOutbound(false);
    }

    return false;
  }

  private void doHandshakeTasks() {
    while (true) {
      Runnable task = engine.getDelegatedTask();

      if (task == null) {
        break;
      }

      logger.trace("Scheduled background task: {}", task);
      backgroundExecutor.execute(new TaskRunner(task));
    }
  }

  /**
   * Wraps with an empty source so the engine emits its close_notify. Returns false while the
   * engine still has closing output, which defers outbound shutdown. Send errors return true so
   * shutdown can proceed.
   */
  private boolean doCloseNotifications() {
    try {
      ByteBuffer dummyBuffer = ByteBuffer.allocate(0);
      wrapAndWrite(dummyBuffer);
      // Wait for the status to change to closed before defering outbound
      // shutdown.
      return engine.isOutboundDone();
    } catch (SSLException ssle) {
      logger.trace("Received SSLException attempting to send close"
          + " notification", ssle);
      // They're probably gone so we'll never get the notification out.
      // Allow shutdown to proceed.
      return true;
    } catch (IOException ioe) {
      logger.trace("Received IOException attempting to send close"
          + " notification", ioe);
      // They're probably gone so we'll never get the notification out.
      // Allow shutdown to proceed.
      return true;
    }
  }

  private synchronized int fillNetInputBuffer() throws IOException {
    if (readException != null) {
      logger.warn("fillNetInputBuffer() called after a channel read"
          + " exception");
    }

    // The network buffer is kept between calls because it may hold a partial record; its size
    // follows the session's packet buffer size.
    if (netInputBuffer == null) {
      netInputBuffer = bufferFactory.checkOut(engine.getSession()
          .getPacketBufferSize());
    }

    int bytesRead;

    try {
      bytesRead = channel.read(netInputBuffer);
    } catch (IOException e) {
      logger.trace("Received IOException from channel read", e);
      setReadException(e);
      throw e;
    }

    logger.trace("Read {} bytes from the underlying channel", bytesRead);
    return bytesRead;
  }

  /**
   * A network record that does not fit into the destination comes back as BUFFER_OVERFLOW and is
   * unwrapped again into appInputBuffer. Handshake reads pass a zero-length destination, so
   * application data that arrives alongside handshake records always lands in appInputBuffer.
   */
  private synchronized SSLEngineResult unwrap(ByteBuffer destination)
      throws SSLException {
    // netInputBuffer is in "pump out" mode, raw destination should be in "pump
    // in" mode.

    SSLEngineResult result = engineUnwrap(netInputBuffer, destination);

    if (result.getStatus() == SSLEngineResult.Status.BUFFER_OVERFLOW) {
      // Couldn't write the full result from netInputBuffer.
      // Try again with appInputBuffer.

      if (appInputBuffer == null) {
        // Sized from applicationBufferSize, which read() grows from observed read sizes. A buffer
        // holding nothing after the retry goes straight back to the pool.
        appInputBuffer = bufferFactory
            .checkOut(getApplicationBufferSize());
        result = engineUnwrap(netInputBuffer, appInputBuffer);

        // An empty spill buffer goes straight back to the pool, so a non-null appInputBuffer
        // always holds data.
        if (appInputBuffer.position() == 0) {
          // If nothing read, skip buffering
          bufferFactory.checkIn(appInputBuffer);
          appInputBuffer = null;
        } else if (appInputEOF) {
          // Client closed input so ignore any read data.
          logger.trace("Discarding {} application input bytes due to"
              + " the appInputEOF",
              appInputBuffer.position());
          bufferFactory.checkIn(appInputBuffer);
          appInputBuffer = null;
        } else {
          // The channel may not be readable now which is okay because
          // scheduleReadableNotification() is called again after unwrap()
          scheduleReadableNotification(false);
        }
      }
    }

    if (result.getStatus() == SSLEngineResult.Status.BUFFER_UNDERFLOW) {
      // Resize buffer if needed.
      int newSize = engine.getSession().getPacketBufferSize();

      // The buffer is in drain mode here, but resizeBuffer() expects fill mode, so it is compacted
      // first to keep the unconsumed partial record.
      if (netInputBuffer.capacity() < newSize) {
        // Compact the buffer that is in "Pump out" mode, to prevent
        // loosing data.
        netInputBuffer.compact();
        netInputBuffer = resizeBuffer(netInputBuffer, newSize);
        netInputBuffer.flip();
        logger.debug("Resized netInputBuffer to {}", netInputBuffer.capacity());
      }
    }

    // Run any delegated tasks reported by unwrap.
    if (result.getHandshakeStatus() == SSLEngineResult.HandshakeStatus.NEED_TASK) {
      doHandshakeTasks();
    }

    return result;
  }

  /**
   * An IllegalStateException from the engine is reported as a CLOSED result with no bytes, so
   * callers shut inbound down rather than fail.
   */
  private SSLEngineResult engineUnwrap(ByteBuffer source, ByteBuffer destination)
      throws SSLException {
    try {
      SSLEngineResult result = engine.unwrap(source, destination);
      logger.trace("Decrypted {} network byte(s) into {} application"
          + " byte(s) (status={}; handshake={})", result.bytesConsumed(),
          result.bytesProduced(), result.getStatus(),
          result.getHandshakeStatus());
      return result;
    } catch (SSLException e) {
      setSslException(e);
      throw e;
    } catch (IllegalStateException ise) {
      logger.trace("Connection is already in ERROR or CLOSED state when an"
          + " unwrap() call initiates handshaking", ise);
      return new SSLEngineResult(SSLEngineResult.Status.CLOSED,
          engine.getHandshakeStatus(), 0,
          0);
    }
  }

  /**
   * The source is in drain mode and the result is left in netOutputBuffer in fill mode. After this
   * call netOutputBuffer is non-null only while it holds encrypted bytes not yet written.
   * scheduleWritableNotification() and the shutdown logic rely on that.
   */
  private synchronized SSLEngineResult wrap(ByteBuffer source) throws SSLException {
    // source is used in pump out mode

    if (netOutputBuffer == null) {
      netOutputBuffer = bufferFactory
          .checkOut(engine.getSession().getPacketBufferSize());
    }

    SSLEngineResult result = engineWrap(source, netOutputBuffer);

    if (result.getStatus() == SSLEngineResult.Status.BUFFER_OVERFLOW) {
      // Couldn't write the full result from source.
      // Resize buffer
      int newSize = engine.getSession().getPacketBufferSize();

      // The retry happens only when the packet size outgrew the buffer. An overflow from a buffer
      // that is large enough but partly full is returned as is, and wrapAndWrite() retries after
      // flushing.
      if (netOutputBuffer.capacity() < newSize) {
        netOutputBuffer = resizeBuffer(netOutputBuffer, newSize);
        logger.debug("Resized netOutputBuffer to {}", netOutputBuffer.capacity());
        result = engineWrap(source, netOutputBuffer);
      }
    }

    if (netOutputBuffer.position() == 0) {
      // If nothing was produced, skip buffering
      bufferFactory.checkIn(netOutputBuffer);
      netOutputBuffer = null;
    }

    return result;
  }

  private synchronized SSLEngineResult engineWrap(ByteBuffer source,
                                                  ByteBuffer destination)
      throws SSLException {
    try {
      SSLEngineResult result = engine.wrap(source, destination);
      logger.trace("Encrypted {} application bytes into {} network byte(s)"
          + " (status={}; handshake={})", result.bytesConsumed(),
          result.bytesProduced(), result.getStatus(),
          result.getHandshakeStatus());
      return result;
    } catch (SSLException e) {
      setSslException(e);
      throw e;
    }
  }

  private synchronized int flushNetOutputBuffer() throws IOException {
    int bytesWritten = 0;

    if (netOutputBuffer != null) {
      // Flip to drain for the write. The finally block compacts back to fill mode even if the
      // write throws, so the buffer stays consistent for discard during shutdown.
      netOutputBuffer.flip();

      try {
        bytesWritten = channel.write(netOutputBuffer);
      } catch (IOException e) {
        logger.trace("Received IOException from channel write", e);
        setWriteException(e);
        throw e;
      } finally {
        netOutputBuffer.compact();
      }

      logger.trace("Wrote {} bytes to the underlying channel", bytesWritten);

      // Leftover bytes keep network write interest registered so NetWriter finishes the flush. An
      // empty buffer is returned to the pool, which lets the client get its writable notification
      // again.
      if (netOutputBuffer.position() > 0) {
        setWriteInterest(true);
      } else {
        setWriteInterest(false);
        bufferFactory.checkIn(netOutputBuffer);
        netOutputBuffer = null;
        scheduleWritableNotification();
      }
    }

    return bytesWritten;
  }

  /**
   * The old buffer must be in fill mode: flip() then exposes exactly the bytes written so far, and
   * the new buffer is returned in fill mode with that data at its start. A buffer already large
   * enough is returned unchanged.
   */
  private ByteBuffer resizeBuffer(ByteBuffer oldBuffer, int newSize) {
    if (oldBuffer.capacity() < newSize) {
      ByteBuffer newBuffer = bufferFactory.checkOut(newSize);
      oldBuffer.flip();
      newBuffer.put(oldBuffer);
      bufferFactory.checkIn(oldBuffer);
      oldBuffer = newBuffer;
    }

    return oldBuffer;
  }

  /**
   * Runs once. The peer's pending records are discarded and the forced inbound shutdown is
   * cancelled. With outbound already closed this completes shutdown. After a read error outbound
   * is shut down too, because the connection is unusable.
   */
  private synchronized void shutdownInbound() {
    if (!inboundClosing) {
      inboundClosing = true;
      logger.debug("Closing SSL/TLS engine inbound");

      try {
        engine.closeInbound();
      } catch (SSLException e) {
        if (sslException == null) {
          setSslException(e);
          logger.warn("SSL/TLS close notification message not received"
              + " from peer");
        }
      }

      if (netInputBuffer != null) {
        logger.trace("Discarding {} network input bytes due to inbound"
            + " closure", netInputBuffer.position());
        bufferFactory.checkIn(netInputBuffer);
        netInputBuffer = null;
      }

      if (forceInboundShutdownTask != null) {
        forceInboundShutdownTask.cancel(false);
        forceInboundShutdownTask = null;
      }

      // A reader that has not yet seen end of stream gets one more notification so read() can
      // return -1.
      scheduleReadableNotification(false);
      inboundClosed = true;
      logger.debug("Finished closing SSL/TLS engine inbound");

      if (outboundClosed) {
        finishShutdown();
      } else if (readException == null) {
        logger.trace("Shutting down input of underlying channel");

        try {
          channel.shutdownInput();
        } catch (IOException e) {
          // Ignore
          logger.warn("Caught exception shutting down channel input: ", e);
        }
      } else {
        shutdownOutbound(false);
      }
    }
  }

  /**
   * Idempotent. The first call closes the engine outbound and arms a forced shutdown after 10
   * seconds. Later non-forced calls retry sending close_notify and return early while it or other
   * encrypted bytes remain unsent. force, or a recorded write error, discards unsent bytes
   * instead.
   */
  private synchronized void shutdownOutbound(boolean force) {
    if (!outboundClosed) {
      if (!outboundClosing) {
        outboundClosing = true;
        logger.debug("Closing SSL/TLS engine outbound");

        engine.closeOutbound();

        forceOutboundShutdownTask = executor.submit(new ForceOutboundShutdown(),
            null, 10, TimeUnit.SECONDS);
      }

      if (!force && writeException == null) {
        if (!doCloseNotifications()) {
          logger.debug("Deferring outbound shutdown due to unsent close"
              + " notifications");
          return;
        }
      }

      if (!force && writeException == null && netOutputBuffer != null
          && netOutputBuffer.position() > 0) {
        logger.debug("Deferring outbound shutdown due to data in the"
            + " network output buffer");
        return;
      }

      // In some cases, we can get here multiple times, so let's ensure we only
      // close the outbound part once.
      if (!outboundClosed) {
        if (netOutputBuffer != null) {
          logger.trace("Discarding {} network output bytes due to outbound"
              + " closure", netOutputBuffer.position());
          bufferFactory.checkIn(netOutputBuffer);
          netOutputBuffer = null;
        }

        if (forceOutboundShutdownTask != null) {
          forceOutboundShutdownTask.cancel(false);
          forceOutboundShutdownTask = null;
        }

        scheduleWritableNotification();
        outboundClosed = true;
        logger.debug("Finished closing SSL/TLS engine outbound");

        // The underlying channel is closed only when both directions are done. A write error makes
        // the connection unusable, so inbound is shut down too instead of half-closing.
        if (inboundClosed) {
          finishShutdown();
        } else if (writeException == null) {
          logger.trace("Shutting down output of underlying channel");

          try {
            channel.shutdownOutput();
          } catch (IOException e) {
            // Ignore
            logger.warn("Received IOException from channel shutdown output: ", e);
          }
        } else {
          shutdownInbound();
        }
      }
    }
  }

  /**
   * Only reached after both directions have closed. The shutdown flag also stops queued
   * DoHandshake runs.
   */
  private synchronized void finishShutdown() {
    if (!shutdown) {
      shutdown = true;
      logger.trace("Closing underlying channel");

      try {
        channel.close();
      } catch (IOException e) {
        logger.warn("Received IOException from channel close: ", e);
      }

      logger.debug("Finished SSL/TLS shutdown");
    }
  }

  /**
   * notifyLock is one lock for both readable and writable callbacks, so at most one client
   * callback runs at a time. It is taken outside the channel monitor, so callbacks run without
   * holding it.
   */
  private void doReadableNotify() {
    // Ensure that at most one read notification may run at a time.
    notifyLock.lock();

    try {
      NioExecutor executor;
      ChannelReader reader;

      synchronized (this) {
        executor = this.executor;
        reader = this.reader;
      }

      // A task submitted before setExecutor() may run on the old executor; it is dropped so
      // callbacks happen only on the current executor's thread.
      if (!executor.isExecutorThread()) {
        logger.debug("Skipping onReadable() notification due to a change in"
            + " the executor");
      } else if (reader == null) {
        logger.debug("Skipping onReadable() notification due to null reader");
      } else {
        logger.trace("Notifying the client that channel is readable");
        reader.onReadable();
        // Reschedule in case data is still buffered after the client read.
        scheduleReadableNotification(false);
      }
    } finally {
      notifyLock.unlock();
    }
  }

  private void doWritableNotify() {
    // Ensure that at most one write notification may run at a time.
    notifyLock.lock();

    try {
      NioExecutor executor;
      ChannelWriter writer;

      synchronized (this) {
        executor = this.executor;
        writer = this.writer;
      }

      if (!executor.isExecutorThread()) {
        logger.debug("Skipping onWritable() notification due to a change in"
            + " the executor");
      } else if (writer == null) {
        logger.debug("Skipping onWritable() notification due to null writer");
      } else {
        logger.trace("Notifying the client that channel is writable");
        writer.onWritable();
        scheduleWritableNotification();
      }
    } finally {
      notifyLock.unlock();
    }
  }

  /**
   * Called by read() after read, to decide if the application-buffer size needs
   * to be increased.
   *
   * @param buffSize Number of bytes last read by the read().
   */
  protected synchronized void computeApplicationBufferSize(int buffSize) {
    // The size only grows, to the power of two above the bytes just read. A read of 700 bytes
    // gives log2(700) = 9.45, truncated to 9, plus 1, so 2^10 = 1024 replaces 512. A read equal to
    // the current size leaves it unchanged.
    if (buffSize != applicationBufferSize) {
      // adjust buffer size only if it is bigger
      int y = (int) (Math.log(buffSize) / Math.log(2));
      y++;
      int newSize = (int) Math.pow(2, y);

      if (newSize > applicationBufferSize) {
        applicationBufferSize = newSize;
      }
    }
  }

  protected synchronized int getApplicationBufferSize() {
    return applicationBufferSize;
  }

  private class NetReader implements ChannelReader {
    @Override
    public void onReadable() {
      // During a handshake the network input only feeds the engine. After input shutdown it is
      // unwrapped into a scratch buffer and dropped, which still detects the peer's close.
      boolean doReadableNotify = false;

      synchronized (SecureChannel.this) {
        if (isHandshaking()) {
          ByteBuffer dummyBuffer = ByteBuffer.allocate(0);

          try {
            readAndUnwrap(dummyBuffer);
          } catch (IOException ioe) {
            logger.trace("Caught IOException performing handshake", ioe);
            shutdownInbound();
          }
        } else if (inputShutdown) {
          ByteBuffer dummyBuffer =
              bufferFactory.checkOut(getApplicationBufferSize());

          try {
            readAndUnwrap(dummyBuffer);
          } catch (IOException ioe) {
            logger.trace("Caught IOException performing read for discard", ioe);
            shutdownInbound();
          } finally {
            if (dummyBuffer.position() > 0) {
              logger.trace("Discarding {} application input bytes due to"
                  + " input shutdown", dummyBuffer.position());
            }

            bufferFactory.checkIn(dummyBuffer);
          }
        }
        // Check "reader" instead of "readableNotificationTask" so we aren't
        // (re-)moving read interest (via scheduleReadableNotification())
        // while another thread might be adding it (via updateReadInterest()).
        else if (reader != null) {
          doReadableNotify = true;
        }
      }

      // Deliver the data
      if (doReadableNotify) {
        doReadableNotify();
      }
    }
  }

  private class NetWriter implements ChannelWriter {
    @Override
    public void onWritable() {
      boolean doWritableNotify = false;

      synchronized (SecureChannel.this) {
        // Pending encrypted bytes are flushed first. Only when none remain does this continue a
        // pending shutdown, send the next handshake message, or notify the client.
        try {
          flushNetOutputBuffer();
        } catch (IOException e) {
          shutdownOutbound(false);
        }

        if (netOutputBuffer == null || netOutputBuffer.position() == 0) {
          if (outboundClosing) {
            shutdownOutbound(false);
          } else if (isHandshaking()) {
            ByteBuffer dummyBuffer = ByteBuffer.allocate(0);

            try {
              wrapAndWrite(dummyBuffer);
            } catch (IOException ioe) {
              logger.trace("Caught IOException performing handshake", ioe);
              shutdownOutbound(false);
            }
          } // Check "writer" instead of "writableNotificationTask" so we
            // aren't (re-)moving write interest (via
            // scheduleWritableNotification()) while another thread might be
            // adding it (via setWriteInterest()).
          else if (writer != null) {
            doWritableNotify = true;
          }
        }
      }

      // Deliver the data
      if (doWritableNotify) {
        doWritableNotify();
      }
    }
  }

  private class TaskRunner implements Runnable {
    private final Runnable runnable;

    private TaskRunner(Runnable runnable) {
      this.runnable = runnable;
    }

    @Override
    public void run() {
      // Delegated engine tasks run off the channel executor. Whatever happens, the handshake is
      // resumed afterwards on the channel executor.
      try {
        logger.trace("Started background task: {}", runnable);
        runnable.run();
      } catch (Throwable t) {
        logger.warn("Uncaught exception performing task", t);
      } finally {
        logger.trace("Finished background task: {}", runnable);
        // Have to run on the executor in order to update the
        // SSL/TLS handshake status at the beginning of doHandshake()
        getExecutor().execute(new DoHandshake());
      }
    }

    @Override
    public String toString() {
      return "TaskRunner[channel=" + name + ";task=" + runnable + "]";
    }
  }

  private class DoHandshake implements Runnable {
    @Override
    public void run() {
      // Runs under the channel monitor; skipped once the connection is fully shut down.
      synchronized (SecureChannel.this) {
        try {
          // Keeps checkHandshakeStatus() from scheduling another DoHandshake
          // while this one runs.
          executingDoHandshake = true;

          if (!shutdown) {
            doHandshake();
          }
        } catch (Throwable t) {
          logger.warn("Uncaught exception performing handshake", t);
        } finally {
          executingDoHandshake = false;
        }
      }
    }

    @Override
    public String toString() {
      return "DoHandshake[channel=" + name + "]";
    }
  }

  private class DoReadableNotify implements Runnable {
    @Override
    public void run() {
      try {
        synchronized (SecureChannel.this) {
          // Cleared before notifying, so a new notification can be scheduled during the client
          // callback.
          readableNotificationTask = null;
        }

        doReadableNotify();
      } catch (Throwable t) {
        logger.warn("Uncaught exception performing readable notification", t);
      }
    }

    @Override
    public String toString() {
      return "DoReadableNotify[channel=" + name + "]";
    }
  }

  private class DoWritableNotify implements Runnable {
    @Override
    public void run() {
      try {
        synchronized (SecureChannel.this) {
          writableNotificationTask = null;
        }

        doWritableNotify();
      } catch (Throwable t) {
        logger.warn("Uncaught exception performing writable notification", t);
      }
    }

    @Override
    public String toString() {
      return "DoWritableNotify[channel=" + name + "]";
    }
  }

  /**
   * Fires 10 seconds after close() if the peer's close_notify has not arrived; shutdownInbound()
   * cancels it.
   */
  private class ForceInboundShutdown implements Runnable {
    @Override
    public void run() {
      try {
        logger.debug("Forcing shutdown of inbound");
        shutdownInbound();
      } catch (Throwable t) {
        logger.warn("Uncaught exception performing forced inbound shutdown", t);
      }
    }

    @Override
    public String toString() {
      return "ForceInboundShutdown[channel=" + name + "]";
    }
  }

  /**
   * Forces outbound closure 10 seconds after it started, discarding any close_notify or data still
   * unsent.
   */
  private class ForceOutboundShutdown implements Runnable {
    @Override
    public void run() {
      try {
        logger.debug("Forcing shutdown of outbound");
        shutdownOutbound(true);
      } catch (Throwable t) {
        logger.warn("Uncaught exception performing forced outbound shutdown", t);
      }
    }

    @Override
    public String toString() {
      return "ForceOutboundShutdown[channel=" + name + "]";
    }
  }

  /**
   * Sets big-endian order on every checked-out buffer, whatever order it had in the pool.
   */
  private static class BigEndianByteBufferPool implements ByteBufferPool {
    private final ByteBufferPool pool;

    private BigEndianByteBufferPool(ByteBufferPool pool) {
      this.pool = pool;
    }

    @Override
    public ByteBuffer checkOut(int size) {
      ByteBuffer buffer = pool.checkOut(size);
      buffer.order(ByteOrder.BIG_ENDIAN);
      return buffer;
    }

    @Override
    public void checkIn(ByteBuffer buffer) {
      pool.checkIn(buffer);
    }
  }
}
