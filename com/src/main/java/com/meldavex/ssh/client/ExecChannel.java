package com.meldavex.ssh.client;

import com.meldavex.ssh.exception.LocalDisconnectException;
import com.meldavex.ssh.message.channel.ChannelRequestMessage;
import com.meldavex.ssh.message.channel.ExecChannelRequestMessage;
import com.meldavex.ssh.message.channel.ExitStatusChannelRequestMessage;
import com.meldavex.ssh.util.ResourceUtils;

import java.io.IOException;
import java.nio.channels.Pipe;

/**
 * Execute an arbitrary command.
 */
public class ExecChannel extends SessionChannel {
    /**
     * stderr if it exists
     */
    private Pipe stderrPipe;

    /**
     * stdout if it exists
     */
    private Pipe stdoutPipe;

    /**
     * stdin if it exists
     */
    private Pipe stdinPipe;

    /**
     * The exit status (-1 if not set)
     */
    private int exitStatus = -1;

    /**
     * Constructor
     *
     * @param session The session
     * @param nioManager the nio manager
     * @param pool The buffer pool to use
     */
    public ExecChannel(Session session, NioManager nioManager, ByteBufferPool pool) {
        super(session, nioManager, pool);
    }

    /**
     * Get the stdin channel for writing.
     *
     * @return {@link java.nio.channels.Pipe.SinkChannel} for writing stdin data.
     *
     * @throws IOException if the channel could not be created
     * @throws NotConnectedException if the session was not connected
     */
    public Pipe.SinkChannel getStdIn() throws IOException, NotConnectedException {
        // The pipe is opened on the first call only. Later calls return the same sink.
        if(stdinPipe == null) {
            stdinPipe = Pipe.open();
            // Convert the input to an S.S.H. data channel
            Pipe.SourceChannel source = stdinPipe.source();
            // The session's NIO loop reads this source. SelectableChannel.register throws
            // IllegalBlockingModeException for a blocking channel.
            source.configureBlocking(false);
            final PipeChannelToMessageAdapter adapter = new PipeChannelToMessageAdapter(stdinPipe);
            // The adapter is set by a session task, so it runs on the session thread between
            // selects. If the session is not connected, addTask throws NotConnectedException and
            // the opened pipe stays cached.
            session.addTask(new Runnable() {
                public void run() {
                    setInputAdapter(adapter);
                }

                public String toString() {
                    // Describes the task in debug logs, from resource key "aj" and the local
                    // channel id.
                    return ResourceUtils.getResourceString(session.getLocale(), "aj", new Object[] { Integer.toString(getLocalChannelId()) });
                }
            });
        }
        // The caller writes stdin data here. It is forwarded to the host only after the queued
        // task has run.
        return stdinPipe.sink();
    }

    /**
     * Get the stdout channel for reading.
     *
     * @return The stdout channel
     *
     * @throws IOException if the channel could not be created
     * @throws NotConnectedException if the session was not connected
     */
    public Pipe.SourceChannel getStdOut() throws IOException, NotConnectedException {
        if(stdoutPipe == null) {
            stdoutPipe = Pipe.open();
            // Convert the output to a std-out channel.
            Pipe.SinkChannel sink = stdoutPipe.sink();
            // The session thread writes to this sink. In non-blocking mode a full pipe cannot
            // stall the NIO loop.
            sink.configureBlocking(false);

            final MessageToPipeChannelAdapter adapter = new MessageToPipeChannelAdapter(stdoutPipe);
            session.addTask(new Runnable() {
                public void run() {
                    setOutputAdapter(adapter);
                }

                public String toString() {
                    // Describes the task in debug logs, from resource key "ak" and the local
                    // channel id.
                    return ResourceUtils.getResourceString(session.getLocale(), "ak", new Object[] { Integer.toString(getLocalChannelId()) });
                }
            });
        }
        // The caller reads the host's stdout from this source.
        return stdoutPipe.source();
    }

    /**
     * Close the stdout pipe channel
     */
    public void closeStdOut() {
        if(stdoutPipe != null) {
            // Cleared before the task is queued, so a later getStdOut opens a new pipe. The old
            // pipe is not closed here.
            stdoutPipe = null;
            session.addTask(new Runnable() {
                public void run() {
                    // With no output adapter set, stdout data from the host is no longer passed to
                    // the pipe.
                    setOutputAdapter(null);
                }

                public String toString() {
                    return ResourceUtils.getResourceString(session.getLocale(), "ak", new Object[] { Integer.toString(getLocalChannelId()) });
                }
            });
        }
    }

    /**
     * Get the stderr channel for reading
     *
     * @return The stderr channel
     *
     * @throws IOException if the channel could not be created
     * @throws NotConnectedException if the session was not connected
     */
    public Pipe.SourceChannel getStdErr() throws IOException, NotConnectedException {
        if(stderrPipe == null) {
            stderrPipe = Pipe.open();
            // Convert the extended output to a std-err channel.
            Pipe.SinkChannel sink = stderrPipe.sink();
            // Non-blocking for the same reason as the stdout sink.
            sink.configureBlocking(false);
            final MessageToPipeChannelAdapter adapter = new MessageToPipeChannelAdapter(stderrPipe);
            session.addTask(new Runnable() {
                public void run() {
                    // Extended data from the host goes to this pipe.
                    setExtendedOutputAdapter(adapter);
                }

                public String toString() {
                    return ResourceUtils.getResourceString(session.getLocale(), "ai", new Object[] { Integer.toString(getLocalChannelId()) });
                }
            });
        }
        return stderrPipe.source();
    }

    /**
     * Close the stderr pipe
     */
    public void closeStdErr() {
        if(stderrPipe != null) {
            // Cleared before the task is queued, so a later getStdErr opens a new pipe.
            stderrPipe = null;
            session.addTask(new Runnable() {
                public void run() {
                    setExtendedOutputAdapter(null);
                }


                public String toString() {
                    return ResourceUtils.getResourceString(session.getLocale(), "ai", new Object[] { Integer.toString(getLocalChannelId()) });
                }
            });
        }
    }

    /**
     * Sends an exec request for the specified command.
     *
     * @param command The command to execute
     *
     * @return ChannelRequestTask The task to retrieve the results for the request
     *
     * @throws NotConnectedException if the session was not connected
     */
    public ChannelRequestTask exec(String command) throws NotConnectedException {
        // The request is addressed by the remote channel id, so the channel must already be open.
        final ExecChannelRequestMessage message = new ExecChannelRequestMessage(getRemoteChannelId(), true, command);
        return sendRequest(message);
    }

    /**
    * Sends an exec request for the specified command.
    *
    * @param command The command to execute
    *
    * @return ChannelRequestTask The task to retrieve the results for the request
    *
    * @throws NotConnectedException if the session was not connected
    */
    public ChannelRequestTask exec(byte[] command) throws NotConnectedException {
        // Takes the command as raw bytes, so it is not converted from a String.
        final ExecChannelRequestMessage message = new ExecChannelRequestMessage(getRemoteChannelId(), true, command);
        return sendRequest(message);
    }

    /**
     * If the {@link ExitStatusChannelRequestMessage} is received, save the exit code
     *
     * @param message The message
     * @throws LocalDisconnectException If there is a local fatal error
     */
    protected void onChannelRequestMessage(ChannelRequestMessage message) throws LocalDisconnectException {
        if(message instanceof ExitStatusChannelRequestMessage) {
            // Until this message arrives, the value stays -1.
            exitStatus = ((ExitStatusChannelRequestMessage)message).getExitStatus();
        }

        // Always passed on, so the superclass still handles exit-status requests.
        super.onChannelRequestMessage(message);
    }

    /**
     * Get the exit status. If the exit status message has not been received, the value is -1
     *
     * @return int The exit status for the command (-1 if it has not been received yet)
     */
    public int getExitStatus() {
        return exitStatus;
    }

    /**
     * <code>MessageToPipeChannelAdapter</code> passes data from the SSH channel to the Pipe data channel provided to the client code.
     */
    protected class MessageToPipeChannelAdapter extends MessageToNioChannelAdapter {
        /**
         * Construct the adapter
         *
         * @param pipe The pipe to adapt
         */
        MessageToPipeChannelAdapter(Pipe pipe) {
            // Data from the host is written into the sink. The client reads the source.
            super(pipe.sink());
        }
    }

    /**
     * <code>PipeChannelToMessageAdapter</code> passes data from the {@link Pipe} provided to the client code and sends it to the SSH channel.
     */
    protected class PipeChannelToMessageAdapter extends NioChannelToMessageAdapater {
        /**
         * Constructor
         *
         * @param pipe The pipe to adapt
         */
        PipeChannelToMessageAdapter(Pipe pipe) {
            // The client writes into the sink. This adapter reads the source.
            super(pipe.source());
        }
    }
}
