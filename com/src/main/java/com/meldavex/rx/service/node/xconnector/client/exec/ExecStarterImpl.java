/*
 * Starts a client by running a single command and streams the command's output back to exec
 * listeners. The constructor records the raw command text. doExecuteCommands then compiles that
 * command against macros built from the host address, user, password, title, charset, connection
 * type and authorization, and hands the result to the subclass's doExecuteCommand. The subclass
 * supplies the process's stdout and stderr through the setStd... methods. Each selectable channel
 * is registered with HostConnectionExecutor, and its HostDataReader pushes every chunk read to
 * listeners through fireDataReceived.
 */
package com.meldavex.rx.service.node.xconnector.client.exec;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.client.ExecutingCommandMsg;
import com.meldavex.rx.nio.channel.ChannelReader;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.security.SensitiveCharSequence;
import com.meldavex.rx.service.node.xconnector.client.ClientMacros;
import com.meldavex.rx.service.node.xconnector.client.ClientStarter;
import com.meldavex.rx.service.node.xconnector.client.ClientStarterLocation;
import com.meldavex.rx.service.node.xconnector.client.CommandCompiler;
import com.meldavex.rx.service.node.xconnector.client.CompiledCommand;
import com.meldavex.rx.service.node.xconnector.client.HostConnectionExecutor;
import com.meldavex.rx.service.node.xconnector.client.IClientStarterListener;
import com.meldavex.rx.session.ClientConnector;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Pipe;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SelectableChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ExecStarterImpl extends ClientStarter {
    private static final Logger logger = LogManager.getLogger();

    /**
     * This is the same object passed to the superclass, kept with its exec type so the command and
     * title can be read without a cast.
     */
    private final ExecStarterConfig config;

    /**
     * Guards assignment of the two channel fields together with their reader registration, so a
     * channel is never stored by one thread while another registers a different one.
     */
    @NotNull
    private final Lock lock = new ReentrantLock();

    /**
     * Either field stays null until the subclass supplies it, and setting a field again replaces
     * it.
     */
    private ReadableByteChannel stdOutChannel;
    private ReadableByteChannel stdErrChannel;

    // Drains a host output channel and forwards the bytes to exec listeners
    private class HostDataReader implements ChannelReader {
        private final ReadableByteChannel channel;
        /**
         * When true, reaching end of stream or hitting a read error also disconnects from the
         * host, not just closes this channel.
         */
        private final boolean disconnectOnClose;
        /**
         * One buffer is reused for every read, so each chunk must be copied out before the next
         * read overwrites it.
         */
        private final ByteBuffer buffer = ByteBuffer.allocate(1024);

        private HostDataReader(ReadableByteChannel channel, boolean disconnectOnClose) {
            this.channel = channel;
            this.disconnectOnClose = disconnectOnClose;
        }

        @Override
        public void onReadable() {
            try {
                int bytesRead;
                // Reads until no more bytes are ready. For example, with 2500 bytes pending,
                // listeners get chunks of 1024, 1024 and 452 bytes, and then a read returning 0
                // ends the loop.
                for (;;) {
                    buffer.clear();
                    bytesRead = channel.read(buffer);
                    buffer.flip();

                    if (bytesRead > 0) {
                        // Copies only up to the limit set by flip, so a short final read never
                        // passes stale bytes from an earlier read.
                        byte[] data = Arrays.copyOfRange(buffer.array(), 0, buffer.limit());
                        fireDataReceived(data);
                    } else {
                        break;
                    }
                }

                // A read of 0 leaves the channel open to wait for the next readable event. Only
                // -1, end of stream, closes it.
                if (bytesRead == -1) {
                    closeChannel();
                }
            } catch (IOException ignore) {
                // An I/O failure is handled the same way as end of stream.
                closeChannel();
            }
        }

        private void closeChannel() {
            try {
                channel.close();
            } catch (IOException ignore) {}
            // Closing always happens first, and any failure to close is ignored, so the disconnect
            // still runs.
            if (disconnectOnClose) {
                disconnectFromHost();
            }
        }
    }

    protected ExecStarterImpl(ClientConnector clientConnector, ExecStarterConfig config, int screenNumber, ClientStarterLocation location) {
        super(clientConnector, config, screenNumber, location);
        this.config = config;

        // Until doExecuteCommands runs, the command list holds the uncompiled command text from
        // the config.
        List<String> commands = new ArrayList<>(1);
        commands.add(config.getCommand().getCommand());
        setCommands(commands);
    }

    protected void setStdOutInputStream(InputStream stream) throws IOException {
        // Registering with a selector requires a non-blocking channel, so the stream is first
        // adapted to a pipe source and switched to non-blocking mode.
        Pipe.SourceChannel input = adaptInputStreamToChannel(stream);
        input.configureBlocking(false);
        setStdOutChannel(input);
    }

    protected void setStdOutChannel(@Nullable ReadableByteChannel channel) {
        // By default, end of stdout means the command is finished, so its close disconnects from
        // the host.
        setStdOutChannel(channel, true);
    }

    protected void setStdOutChannel(ReadableByteChannel channel, boolean disconnectOnClose) {
        lock.lock();
        try {
            stdOutChannel = channel;
            // A channel that is not selectable is still stored, but no reader is registered, so
            // its data is never read here.
            if (stdOutChannel instanceof SelectableChannel) {
                HostDataReader reader = new HostDataReader(channel, disconnectOnClose);
                HostConnectionExecutor.registerForReadable((SelectableChannel) channel, reader);
            }
        } finally {
            lock.unlock();
        }
    }

    protected void setStdErrInputStream(InputStream stream) throws IOException {
        Pipe.SourceChannel input = adaptInputStreamToChannel(stream);
        input.configureBlocking(false);
        setStdErrChannel(input);
    }

    protected void setStdErrChannel(@Nullable ReadableByteChannel channel) {
        lock.lock();
        try {
            stdErrChannel = channel;
            if (stdErrChannel instanceof SelectableChannel) {
                // The stderr reader is created with disconnectOnClose set to false, so the end of
                // stderr only closes that channel. Disconnecting stays tied to stdout.
                HostDataReader reader = new HostDataReader(channel, false);
                HostConnectionExecutor.registerForReadable((SelectableChannel) channel, reader);
            }
        } finally {
            lock.unlock();
        }
    }

    @Nullable
    protected String getUserName() {
        // Null by default. Subclasses may override this and getPassword to supply values for the
        // macros.
        return null;
    }

    @Nullable
    protected CharSequence getPassword() {
        return null;
    }

    protected String getTitle() {
        return config.getTitle();
    }

    protected CommandCompiler createCommandCompiler() throws IOException {
        // Builds the macros fresh on each call, so they reflect the starter's values at the moment
        // of compiling.
        ClientMacros macros = ClientMacros.create(getScreenAddressForHost(), getUserName(), getPassword(), getTitle(), getRemoteWMCharset(), getConnectionType(), getUserAuthorization());
        return new CommandCompiler(macros);
    }

    @Override
    protected void doExecuteCommands() throws RXException, IOException, InterruptedException {
        // Starts as null so the finally block only clears a command that was actually compiled.
        CompiledCommand command = null;
        try {
            CommandCompiler compiler = createCommandCompiler();

            command = compiler.compile(config.getCommand());
            // Replaces the raw command text recorded by the constructor with the compiled text.
            setCommands(Collections.singletonList(command.getCommand().getSensitiveString()));
            fireProgress(new ExecutingCommandMsg(SensitiveCharSequence.getString(command.getCommand())));
            doExecuteCommand(command);
        } finally {
            if (command != null) {
                // The compiled command is cleared on both success and failure. This happens after
                // doExecuteCommand returns, so subclasses must use its text before returning.
                command.clear();
            }
        }
    }


    /**
     * Implementations start the compiled command and are expected to pass its output in through
     * setStdOutInputStream or setStdOutChannel, and optionally the stderr variants.
     */
    protected abstract void doExecuteCommand(CompiledCommand command) throws RXException, IOException, InterruptedException;

    private void fireDataReceived(byte[] data) {
        logger.debug("Received {} bytes: {}", data.length, new String(data));
        // Iterates over an array, so removing a failing listener inside the loop does not disturb
        // the iteration. Listeners that are not IExecStarterListener are skipped.
        IClientStarterListener[] listenersCopy = getListeners();
        for (IClientStarterListener listener : listenersCopy) {
            if (listener instanceof IExecStarterListener) {
                try {
                    ((IExecStarterListener) listener).dataReceived(data);
                } catch (InvocationException ex) {
                    logger.debug("Caught InvocationException attempting to notify listener", ex);
                    // A listener whose remote call fails is removed and is not notified again. The
                    // remaining listeners still receive the data.
                    removeStarterListener(listener);
                }
            }
        }
    }
}
