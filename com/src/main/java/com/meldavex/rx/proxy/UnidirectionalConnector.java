/*
 * Copies bytes one way from an input channel to an output channel through one pooled buffer. When
 * the input becomes readable, the connector reads into the buffer and immediately writes it out.
 * If the output cannot take everything, reading is suspended and write readiness is requested, and
 * OutputWriter drains the rest later. The buffer goes back to the pool whenever it is fully
 * drained. On input EOF after a full flush, or on any IOException, close shuts the input and
 * output halves and notifies listeners once.
 */
package com.meldavex.rx.proxy;

import com.meldavex.rx.nio.buffer.ByteBufferPool;
import com.meldavex.rx.nio.channel.ChannelReader;
import com.meldavex.rx.nio.channel.ChannelWriter;
import com.meldavex.rx.nio.channel.NioChannel;
import com.meldavex.rx.util.LogUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * A simple pass-through connection that only transmits data in a single 
 * direction.
 */
class UnidirectionalConnector {
    private static final Logger logger = LogManager.getLogger();
                                                       
    /**
     * Capacity requested from the pool at each checkout, which caps how many bytes one read can
     * take before they are written.
     */
    private static final int BUFFER_SIZE = 32000;
    private final ByteBufferPool pool;
    /**
     * Non-null only while a read is pending a write or leftover bytes wait for the output; between
     * calls it stays in fill mode with its position at the end of the data.
     */
    @Nullable
    private ByteBuffer buffer = null;
    private final NioChannel inputChannel;
    /**
     * inputInterest and outputInterest record whether our reader or writer is registered, so the
     * setters touch the channel only when the value changes.
     */
    private boolean inputInterest;
    private final ChannelReader inputReader = new InputReader();
    /**
     * Set on EOF or on close, and after that write never turns input interest back on.
     */
    private boolean inputEOF;
    private final NioChannel outputChannel;
    private final ChannelWriter outputWriter = new OutputWriter();
    private boolean outputInterest;
    private boolean closed;
    private final ConnectorEvents events = new ConnectorEvents();

    /**
     * Creates a unidirectional tcp connector.
     * @param pool The pool to get buffers from.
     * @param inputChannel the input.
     * @param outputChannel the output.
     */
    UnidirectionalConnector(ByteBufferPool pool, NioChannel inputChannel, NioChannel outputChannel) {
        this.pool = pool;
        this.inputChannel = inputChannel;
        this.outputChannel = outputChannel;
    }
    
    public synchronized void addListener(ConnectorListener listener) {
        events.addListener(listener);
    }
    
    public synchronized void removeListener(ConnectorListener listener) {
        events.removeListener(listener);
    }

    /**
     * Starts the connections.
     */
    public synchronized void start() {
        // A connector closed before start stays closed, and failing to register on an already
        // closed channel closes the connector.
        if (!closed) {
            try {
                setInputInterest(true);
            } catch (ClosedChannelException e) {
                // Handle gracefully
                close();
            }
        }
    }
    
    /**
     * Gets whether the connection is closed.
     * @return boolean.
     */
    public synchronized boolean isClosed() {
        return closed;
    }

    /**
     * Instances of this class are registered with the input channel's Nio tracker.
     */
    private class InputReader implements ChannelReader {
        @Override
        public void onReadable() {
            try {
                // Read and write run under one lock so OutputWriter cannot run write() on the
                // buffer between them.
                synchronized (UnidirectionalConnector.this) {
                    read();
                    write();
                }
            } catch (IOException e) {
                LogUtil.debug(logger, "Closing proxy connection due to IOException", Level.TRACE, e);

                close();
            }
        }
    }

    /**
     * Reads available data from the input channel into the buffer.
     * @throws IOException If an error occurs.
     */
    private synchronized void read() throws IOException {
        // If we have no buffer allocated then check one out of the pool.
        if (buffer == null) {
            // Reading is suspended while leftover bytes remain, so a fresh buffer is normally
            // checked out here.
            buffer = pool.checkOut(BUFFER_SIZE);
        }
        
        // Read data from the input channel.
        int bytesRead = inputChannel.read(buffer);
        if (bytesRead == -1) {
            // If the socket channel returns -1 then it means we hit the end of the input stream.
            inputChannel.shutdownInput();
            inputEOF = true;
            logger.trace("Read EOF from {}", inputChannel.getName());
        } else {
            logger.trace("Read {} bytes from {}", bytesRead, inputChannel.getName());
        }
    }

    /**
     * Sets whether the unidirectional connector is interested on reading from
     * the source channel.
     * @param value whether or not to set interest.
     * @throws ClosedChannelException if the source channel is closed.
     */
    private void setInputInterest(boolean value) throws ClosedChannelException {
        // Repeated calls with the same value are ignored; e.g. calling setInputInterest(false)
        // twice unregisters the reader only once.
        if (value != inputInterest) {
            inputInterest = value;
            try {
                if (inputInterest) {
                    inputChannel.setReader(inputReader, false);
                } else {
                    inputChannel.setReader(null, false);
                }
            } catch (ClosedChannelException e) {
                // The flag keeps the new value even if registration fails, and the rethrown
                // exception leads the caller to close the connector.
                if (value) {
                    logger.warn("Failed to add read interest because the channel is closed");
                } else {
                    logger.debug("Failed to remove read interest because the channel is closed");
                }
                throw e;
            }
        }
    }

    /**
     * Instance are registered with the output channel's Nio tracker.
     */
    private class OutputWriter implements ChannelWriter {
        /**
         * Only write is called here, because the remaining bytes are already in the buffer and
         * write takes the lock itself.
         */
        @Override
        public void onWritable() {
            try {
                write();
            } catch (IOException e) {
                LogUtil.debug(logger, "Closing proxy connection due to IOException", Level.TRACE, e);
                close();
            }
        }
    }

    /**
     * Synchronize here because this method is called in the event pump thread as well
     * as the onReadable callback.
     * @throws IOException If an error occurs.
     */
    private synchronized void write() throws IOException {
        // Callers guarantee a buffer: read checks one out first, and OutputWriter is registered
        // only while leftover bytes remain.
        assert this.buffer != null;
        
        // Flip the buffer so we can write it out.
        buffer.flip();
        
        // Try to write out data from the buffer.
        if (buffer.remaining() > 0) {
            int bytesWritten = outputChannel.write(buffer);
            
            logger.trace("Wrote {} bytes to {}", bytesWritten, outputChannel.getName());
        }

        if (buffer.remaining() > 0) {
            // If we couldn't write out the entire buffer then compact it and wait 
            // until we can write out more data.
            buffer.compact();
            setOutputInterest(true);

            // Stop reading more data from our source until we can write out all our data.
            setInputInterest(false);
        } else {
            // If we wrote out the entire buffer then return it to the pool.
            pool.checkIn(buffer);
            buffer = null;

            // We wrote out all our data so we need to read more data.
            setInputInterest(!inputEOF);

            // If we wrote out the entire buffer then we no longer need to wait
            // for the output to become writable.
            setOutputInterest(false);
            
            // If we hit EOF then we are done.
            if (inputEOF) {
                // Reached only once every byte read before EOF has been written, so a normal end
                // of stream loses no data.
                close();
            }
        }
    }
    
    private void setOutputInterest(boolean value) throws ClosedChannelException {
        if (value != outputInterest) {
            outputInterest = value;
            try {
                if (outputInterest) {
                    outputChannel.setWriter(outputWriter);
                } else {
                    outputChannel.setWriter(null);
                }
            } catch (ClosedChannelException e) {
                if (value) {
                    logger.warn("Failed to add write interest because the channel is closed");
                } else {
                    logger.debug("Failed to remove write interest because the channel is closed");
                }
                throw e;
            }
        }
    }

    /**
     * Closes the input and output channels.  If the unidirectional connector is already
     * closed then this is a no-op.
     */
    public void close() {
        // State changes happen under the lock, but listeners are fired only after it is released.
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
            
            // Remove our input interest from the input channel
            try {
                setInputInterest(false);
            } catch (ClosedChannelException e) {
                // Its okay, we are shutting down.
            }
            
            // Close the input channel.
            try {
                // Setting inputEOF here also stops any later write from re-enabling input
                // interest.
                inputEOF = true;
                inputChannel.shutdownInput();
            } catch (IOException e) {
                // Its okay we are shutting down.
            }
            
            // Remove our write interest from the output channel.
            try {
                setOutputInterest(false);
            } catch (ClosedChannelException e) {
                // Its okay, we are shutting down.
            }
            
            // Close the output channel.
            try {
                // Only the output half is shut, which lets the peer see end of stream, and the
                // channels themselves are not closed here.
                outputChannel.shutdownOutput();
            } catch (IOException e) {
                // Its okay to ignore this as we are shutting down.
            }
            
            // If we have a buffer checked out then return it to the pool.
            if (buffer != null) {
                // Any bytes still waiting in the buffer are dropped when it goes back to the pool.
                pool.checkIn(buffer);
                buffer = null;
            }
        }

        events.fireClosed();
    }
}
