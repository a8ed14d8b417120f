/*
 * Base for the two ends of a virtual-interface connection. It wraps the socket in a
 * UsurpableChannel and decodes incoming VirtualInterfaceMessage objects, handing each one to the
 * subclass's dispatch. It encodes outgoing messages into the output buffer and flushes them. read,
 * write and usurpChannel all synchronize on the client, so taking the channel cannot interleave
 * with decoding or encoding. After a dispatch the subclass may close the client or call
 * usurpChannel to pass the raw channel and its buffers to another owner.
 */
package com.meldavex.rx.nio.channel.rxp;

import com.meldavex.rx.nio.BufferedChannelMultiThreaded;
import com.meldavex.rx.nio.buffer.BasicByteBuffer;
import com.meldavex.rx.nio.buffer.BasicInputBuffer;
import com.meldavex.rx.nio.buffer.BasicOutputBuffer;
import com.meldavex.rx.nio.buffer.InputBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.nio.channel.NioChannel;
import com.meldavex.rx.nio.channel.UsurpableChannel;
import com.meldavex.rx.nio.executor.NioExecutor;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public abstract class VirtualInterfaceClient extends BufferedChannelMultiThreaded<BasicByteBuffer>
{
    final static Logger logger = LogManager.getLogger();

    private final VirtualInterfaceMessageReader reader = new VirtualInterfaceMessageReader();
    private final VirtualInterfaceMessageWriter writer = new VirtualInterfaceMessageWriter();

    VirtualInterfaceClient(NioChannel channel)
    {
        // The UsurpableChannel wrapper is what lets usurpChannel detach the socket later;
        // getUsurpableChannel relies on this cast.
        super(new UsurpableChannel(channel), new BasicInputBuffer(), new BasicOutputBuffer(), logger);
    }

    @NotNull
    protected UsurpableChannel getUsurpableChannel()
    {
        return (UsurpableChannel)super.getChannel();
    }

    @Override
    protected final synchronized void read()
    {
        try {
            boolean keepReading = true;
            InputBuffer<BasicByteBuffer> inputBuffer = getInputBuffer();
            // Loops until the reader returns null, so several whole messages that arrive in one
            // read are all dispatched in the same call.
            while (keepReading) {
                VirtualInterfaceMessage object = reader.read(inputBuffer);
                if (object != null) {
                    logger.debug("Received {}", object);
                    dispatch(object);

                    // dispatch will close us or usurp our channel
                    // if either happens, stop reading
                    keepReading = isRegisteredForRead();
                } else {
                    keepReading = false;
                }
            }
        } catch (IOException e) {
            logger.error("Error reading from virtual interface client", e);
            // Any failure while reading or decoding, such as an unknown message type byte, ends in
            // closing the client rather than propagating.
            close(true);
        } catch (Throwable e) {
            logger.error("Uncaught exception reading from virtual interface client", e);
            close(true);
        }
    }

    protected final synchronized void write(VirtualInterfaceMessage message)
    {
        OutputBuffer<BasicByteBuffer> outputBuffer = getOutputBuffer();
        // A null output buffer is treated as no longer writable: the message is only logged and
        // dropped, and nothing is thrown.
        if (outputBuffer != null) {
            try {
                logger.debug("Sending {}", message);
                writer.write(message, outputBuffer);
                flush();
            } catch (Throwable e) {
                logger.error("Uncaught exception writing to virtual interface client", e);
                close(true);
            }
        } else {
            logger.debug("Dropping {}", message);
        }
    }

    protected abstract void dispatch(VirtualInterfaceMessage message);

    /**
     * Usurps the channel from a client.
     * <p/>
     * The client is closed immediately upon usurping
     * @return Returns the channel taken over from the client
     */
    @NotNull
    protected final synchronized NioChannel usurpChannel(NioExecutor executor) throws IOException
    {
        try {
            NioChannel usurpedChannel = getUsurpableChannel().usurp(executor);
            // The current input and output buffers are passed to usurpChannelImpl together with
            // the usurped channel. The finally closes this client with false whether or not the
            // usurp succeeds, so the client never keeps using the channel afterwards.
            return usurpChannelImpl(usurpedChannel, getInputBuffer(), getOutputBuffer());
        } finally {
            close(false);
        }
    }
}
