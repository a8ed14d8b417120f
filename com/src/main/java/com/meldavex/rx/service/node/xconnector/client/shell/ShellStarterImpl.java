/*
 * Drives a scripted interactive login over a shell connection to a host. A subclass supplies the
 * host streams or channels, and each command is sent once its expected prompt appears in the host
 * output. HostDataReader appends each chunk the host sends to the shared prompt buffer and signals
 * promptChanged. Meanwhile the command loop waits on that condition, matches the buffer against
 * the current candidate commands and writes the matching response followed by a carriage return.
 * One lock guards the prompt buffer and both channels, and every chunk sent or received is also
 * passed to shell listeners.
 */
package com.meldavex.rx.service.node.xconnector.client.shell;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.client.HostDisconnectedError;
import com.meldavex.rx.messages.client.HostPromptTimeoutError;
import com.meldavex.rx.messages.client.MatchedPromptMsg;
import com.meldavex.rx.messages.client.SentResponseMsg;
import com.meldavex.rx.messages.client.WaitingForPromptMsg;
import com.meldavex.rx.nio.channel.ChannelReader;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.security.SensitiveCharSequence;
import com.meldavex.rx.service.node.xconnector.client.ClientMacros;
import com.meldavex.rx.service.node.xconnector.client.ClientStarter;
import com.meldavex.rx.service.node.xconnector.client.ClientStarterLocation;
import com.meldavex.rx.service.node.xconnector.client.CompiledCommand;
import com.meldavex.rx.service.node.xconnector.client.CompiledInteractiveCommand;
import com.meldavex.rx.service.node.xconnector.client.DisplayAddress;
import com.meldavex.rx.service.node.xconnector.client.HostConnectionExecutor;
import com.meldavex.rx.service.node.xconnector.client.IClientStarterCallback;
import com.meldavex.rx.service.node.xconnector.client.IClientStarterListener;
import com.meldavex.rx.service.node.xconnector.client.InteractiveCommand;
import com.meldavex.rx.service.node.xconnector.client.InteractiveCommandCompiler;
import com.meldavex.rx.service.node.xconnector.client.ScreenAddress;
import com.meldavex.rx.service.node.xconnector.client.shell.telnet.VTHandler;
import com.meldavex.rx.service.node.xconnector.client.shell.telnet.VTStringBuilder;
import com.meldavex.rx.session.ClientConnector;
import com.meldavex.rx.util.Time;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Pipe;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SelectableChannel;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public abstract class ShellStarterImpl extends ClientStarter {
	private static final Logger logger = LogManager.getLogger();

	/**
	 * Appended after every response so the host receives it as an entered line.
	 */
	private static final byte[] RETURN_BUFFER = {'\r'};

	private final ShellStarterConfig config;
	private final Lock lock = new ReentrantLock();
	/**
	 * Signalled whenever the prompt buffer gains host output or is cleared; the command loop
	 * awaits it with a deadline.
	 */
	private final Condition promptChanged = lock.newCondition();

	/**
	 * Set while a delayed disconnect is pending, so a request made while one is pending is
	 * ignored.
	 */
	private volatile boolean disconnectScheduled = false;

	/**
	 * Host output collected since the last command was sent; this is the text each command's
	 * prompt is matched against.
	 */
	private final VTStringBuilder prompt = new VTStringBuilder(24);
	private ReadableByteChannel readableHostChannel;
	private WritableByteChannel writableHostChannel;

	/**
	 * Reads host output whenever the channel becomes readable, feeding both the prompt buffer and
	 * the shell listeners.
	 */
	private class HostDataReader implements ChannelReader {

		private final ReadableByteChannel channel;
		private final ByteBuffer buffer = ByteBuffer.allocate(1024);

		private HostDataReader(ReadableByteChannel channel) {
			this.channel = channel;
		}

		@Override
		public void onReadable() {
			int bytesRead;

			try {
				// Drains the non-blocking channel until read returns 0 (nothing more ready) or -1
				// (end of stream); the buffer is reused, so each chunk is copied out first.
				do {
					buffer.clear();
					bytesRead = channel.read(buffer);
					buffer.flip();

					if (bytesRead > 0) {
						byte[] data = Arrays.copyOfRange(buffer.array(), 0, buffer.limit());
						
						// Appending and signalling under the lock lets a command loop blocked in
						// await re-check the prompt at once.
						lock.lock();
						try {
							prompt.append(data);
							promptChanged.signalAll();
						}
						finally {
							lock.unlock();
						}

						fireDataReceived(data);
					}
				} while(bytesRead > 0);

				// End of stream means the host closed its side and is handled like a read failure.
				if (bytesRead == -1) {
					closeChannel();
				}
			} catch (IOException ignore) {
				closeChannel();
			}
		}

		/**
		 * Closes the channel, ignoring close errors, then drops the whole host connection.
		 */
		private void closeChannel() {
			try {
				channel.close();
			} catch (IOException ignore) {
			}
			disconnectFromHost();
		}
	}

	public ShellStarterImpl(ClientConnector clientConnector,
	                        ShellStarterConfig config,
	                        int screenNumber,
	                        ClientStarterLocation location)
	{
		super(clientConnector, config, screenNumber, location);

		this.config = config;

		// We manage commands ourselves (scripted) and thus only deal with the final command
		List<String> commands = new ArrayList<String>(1);
		// With an empty script nothing is stored; otherwise only the raw text of the last command
		// is kept until doExecuteCommands swaps in the macro-expanded version.
		if (!config.getCommands().isEmpty()) {
			commands.add(config.getCommands().get(config.getCommands().size() - 1).getCommand());
		}
		setCommands(commands);

		// Answers an ESC Z sequence from the host by writing the three bytes ESC / Z back; a write
		// failure drops the connection.
		prompt.addEscapeHandler((byte)'Z', new VTHandler() {
			@Override
			public void handle(byte[] buffer) {
				try {
					byte[] out = new byte[] {0x1b, '/', 'Z'};
					write(out);
				} catch (IOException e) {
					disconnectFromHost();
				}
			}
		});
	}

	/**
	 * Supplied by subclasses and substituted into commands as macros during compilation.
	 */
	protected abstract String getUserName();
	protected abstract CharSequence getPassword();

	protected String getTitle() {
		return config.getTitle();
	}

	@Override
	public void execute(IClientStarterCallback callback) throws InterruptedException, RXException {
		super.execute(callback);
		// Unless configured to stay connected, the host connection is dropped ten seconds after
		// the base execution returns.
		if (!config.isNeverCloseConnection()) {
			scheduleDisconnect(1000 * 10); // Disconnect in 10 seconds
		}
	}

	/**
	 * The adapter writes and flushes on every call, so responses reach the host immediately.
	 */
	protected void setHostOutputStream(OutputStream stream) {
		WritableByteChannel output = adaptOutputStreamToChannel(stream);
		setWritableHostChannel(output);
	}

	protected void setWritableHostChannel(@Nullable WritableByteChannel channel) {
		lock.lock();
		try {
			writableHostChannel = channel;
		} finally {
			lock.unlock();
		}
	}

	protected void setHostInputStream(InputStream stream) throws IOException {
		Pipe.SourceChannel input = adaptInputStreamToChannel(stream);
		// Non-blocking mode is needed because HostDataReader keeps reading until read returns 0.
		input.configureBlocking(false);
		setReadableHostChannel(input);
	}

	protected void setReadableHostChannel(@Nullable ReadableByteChannel channel) {
		lock.lock();
		try {
			readableHostChannel = channel;

			// Only selectable channels get a reader; a null or non-selectable channel is stored,
			// but this class never reads from it.
			if (readableHostChannel instanceof SelectableChannel) {
				HostDataReader reader = new HostDataReader(channel);
				HostConnectionExecutor.registerForReadable((SelectableChannel) channel, reader);
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Runs on the inherited executor: it sleeps, clears the flag, then disconnects. If the sleep
	 * is interrupted, it only logs a warning and does not disconnect.
	 */
	private void scheduleDisconnect(final int milliseconds) {
		if (!disconnectScheduled) {
			disconnectScheduled = true;

			executor.submit(new Callable<Object>() {

				@Override
				@Nullable
				public Object call() {
					try {
						Thread.sleep(milliseconds);

						disconnectScheduled = false;
						disconnectFromHost();

					} catch (InterruptedException e) {
						logger.warn("Scheduled disconnect failed due to unexpected exception: " + e);
					}
					return null;
				}
			});
		}
	}


	@Override
	protected void doExecuteCommands() throws RXException, IOException, InterruptedException {
		doExecuteCommands(config.getCommands(), config.getPromptTimeout());
	}

	/**
	 * Expands macros (screen address, user, password, title, charset, connection type,
	 * authorization) into every command, then runs the prompt loop while holding the lock; the
	 * loop's await releases the lock so the reader can append host output.
	 */
	private void doExecuteCommands(List<InteractiveCommand> commands, int promptTimeout) throws InterruptedException, RXException
	{
		List<CompiledInteractiveCommand> compiledCommands = null;

		lock.lock();
		try {
			DisplayAddress displayAddress = clientConnector.getBestDisplayForLocalAddress(getLocalAddress());
			ScreenAddress screenAddress = new ScreenAddress(displayAddress.getInetAddress(),
					displayAddress.getDisplayNumber(), screenNumber);

			ClientMacros macros = ClientMacros.create(
					screenAddress,
					getUserName(), getPassword(),
					getTitle(), getRemoteWMCharset(), getConnectionType(),
					getUserAuthorization());

			InteractiveCommandCompiler compiler = new InteractiveCommandCompiler(macros);
			compiledCommands = compiler.compile(commands);

			// Replace the stored command list with the compiled last command (macros expanded)
			if (!compiledCommands.isEmpty()) {
				CompiledInteractiveCommand lastCommand = compiledCommands.get(compiledCommands.size() - 1);
				setCommands(Collections.singletonList(lastCommand.getCommand().getSensitiveString()));
			}

			// A first command with an empty prompt is sent immediately without waiting for host
			// output; otherwise matching starts at the first command.
			CompiledInteractiveCommand firstCommand = compiledCommands.get(0);
			List<CompiledInteractiveCommand> currentCommands;
			if(firstCommand.getPrompt().length() == 0) {
				sendCommand(firstCommand);
				currentCommands = getCurrentCommandsForIndex(compiledCommands, 1);
			}
			else {
				currentCommands = getCurrentCommandsForIndex(compiledCommands, 0);
			}

			doExecuteCommands(compiledCommands, currentCommands, promptTimeout);
		}
		catch(IOException e) {
			translateIOException(e);

		} finally {
			lock.unlock();

			// Compiled commands can hold the expanded password, so they are cleared on every exit,
			// including failures.
			if(compiledCommands != null) {
				for(CompiledCommand compiledCommand : compiledCommands) {
					compiledCommand.clear();
				}
			}
		}
	}

	/**
	 * Example: a promptTimeout of 30 gives a timeoutMS of 30000. If the first prompt matches after
	 * 12 s, the deadline moves to 42 s, so each prompt gets its own 30 s window rather than the
	 * script sharing one.
	 */
	private void doExecuteCommands(List<CompiledInteractiveCommand> compiledCommands,
	                               List<CompiledInteractiveCommand> currentCommands,
	                               int promptTimeout)
			throws RXException, IOException, InterruptedException
	{
		logger.debug("Starting command execution");

		long timeoutMS = TimeUnit.MILLISECONDS.convert(promptTimeout, TimeUnit.SECONDS);

		long nowMS = Time.milliTime();
		long endMS = nowMS + timeoutMS; // timeout begins when we begin executing the commands

		while(!currentCommands.isEmpty()) {

			nowMS = Time.milliTime();

			// Execute if we have a current command matching our current prompt
			String promptText = prompt.toString();
			// The first candidate whose prompt matches wins, and the next candidates start after
			// that command's index. Optional commands that were passed over are therefore dropped.
			for (CompiledInteractiveCommand command : currentCommands) {
				if (command.matches(promptText)) {
					fireProgress(new MatchedPromptMsg(command.getPrompt()));
					sendCommand(command);
					currentCommands = getCurrentCommandsForIndex(compiledCommands, command.getCommandIndex() + 1);
					endMS = nowMS + timeoutMS; // Refresh the timeout after every matched command
					break;
				}
			}

			if (currentCommands.isEmpty()) {
				logger.debug("Ending command execution due to completion");
				break;
			}

			// Checked after matching, so a response whose prompt is already buffered is still sent
			// before a disconnect is reported.
			if (!isConnectedToHost()) {
				logger.debug("Ending command execution due to disconnect");
				throw new RXException(new HostDisconnectedError());
			}

			long waitMS = endMS - nowMS;
			if (waitMS <= 0) {
				logger.debug("Ending command execution due to timeout");
				throw new RXException(new HostPromptTimeoutError(currentCommands.get(0).getPrompt()));
			}

			logger.debug("Waiting up to {} ms for the prompt to change", waitMS);
			// Can return on a signal, on timeout or spuriously; in every case the loop re-reads
			// the prompt and recomputes the remaining wait.
			promptChanged.await(waitMS, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * Clearing before writing means the next match sees only output produced after this command.
	 * An empty command sends nothing, not even a carriage return, but still clears the prompt.
	 */
	private void sendCommand(CompiledInteractiveCommand command) throws IOException {

		prompt.clear(); // The prompt is somewhere in this command's output
		promptChanged.signalAll(); // Wake waiters so they see the cleared prompt

		if(!command.isEmpty()) {
			byte[] bytes = null;
			try {
				// The encoded bytes are zeroed in the finally block, so the plaintext is wiped
				// even if the write fails.
				bytes = command.getBytes("US-ASCII");

				writeResponse(bytes);

				if (command.isCommandSensitive()) { // Sensitive commands are logged masked
					// Sensitive commands are reported as one asterisk per character, so only their
					// length is visible.
					char[] stars = new char[command.length()];
					Arrays.fill(stars, '*');

					logger.debug("Sending password response");
					fireProgress(new SentResponseMsg(new String(stars)));
				} else {
					String response = SensitiveCharSequence.getString(command.getCommand());
					logger.debug("Sending response: {}", response);
					fireProgress(new SentResponseMsg(response));
				}
			} finally {
				if (bytes != null) {
					Arrays.fill(bytes, (byte) 0);
				}
			}
		}
	}

	/**
	 * Holding the lock across both writes keeps the escape-handler reply from landing between a
	 * response and its carriage return; the lock is reentrant, so write can take it again.
	 */
	private void writeResponse(byte[] buffer) throws IOException {

		lock.lock();
		try {
			write(buffer);
			write(RETURN_BUFFER);
		} finally {
			lock.unlock();
		}
	}

	private void write(byte[] buffer) throws IOException {

		lock.lock();
		try {
			writableHostChannel.write(ByteBuffer.wrap(buffer));
			fireDataSent(buffer);
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * Only IShellStarterListener instances are notified. The loop iterates a snapshot, so a
	 * listener that throws InvocationException can be removed mid-loop.
	 */
	private void fireDataSent(byte[] data) {
		// Content is not logged since sent data may contain passwords
		logger.debug("Sent {} bytes", data.length);
		IClientStarterListener[] listenersCopy = getListeners();
		for (IClientStarterListener listener : listenersCopy) {
			if (listener instanceof IShellStarterListener) {
				try {
					((IShellStarterListener)listener).dataSent(data);
				} catch (InvocationException e) {
					logger.debug("Caught InvocationException attempting to notify listener", e);
					this.removeStarterListener(listener);
				}
			}
		}
	}

	private void fireDataReceived(byte[] data) {
		logger.debug("Received {} bytes: {}", data.length, new String(data));
		IClientStarterListener[] listenersCopy = getListeners();
		for (IClientStarterListener listener : listenersCopy) {
			if (listener instanceof IShellStarterListener) {
				try {
					((IShellStarterListener)listener).dataReceived(data);
				} catch (InvocationException e) {
					logger.debug("Caught InvocationException attempting to notify listener", e);
					this.removeStarterListener(listener);
				}
			}
		}
	}

	/**
	 * Collects commands from nextCommandIndex up to and including the first one whose prompt is
	 * required. For example, with A and B optional, C required and then D, index 0 gives [A, B, C]
	 * and index 3 gives [D]. Past the end the result is empty, which ends the loop. Each collected
	 * prompt is reported as awaited.
	 */
	private List<CompiledInteractiveCommand> getCurrentCommandsForIndex(List<CompiledInteractiveCommand> commands, int nextCommandIndex) {
		ArrayList<CompiledInteractiveCommand> currentCommands = new ArrayList<CompiledInteractiveCommand>();

		for (; nextCommandIndex < commands.size(); nextCommandIndex++) {

			CompiledInteractiveCommand command = commands.get(nextCommandIndex);
			currentCommands.add(command);

			if (!command.isPromptOptional()) {
				break;
			}
		}

		for(CompiledInteractiveCommand newCommand : currentCommands) {
			fireProgress(new WaitingForPromptMsg(newCommand.getPrompt()));
		}
		return currentCommands;
	}

	/**
	 * Each write copies every remaining byte, writes and flushes them, and returns the full count;
	 * isOpen always returns true, and close closes the stream.
	 */
	protected static WritableByteChannel adaptOutputStreamToChannel(final OutputStream output) {
		return new WritableByteChannel() {

			@Override
			public int write(ByteBuffer buffer) throws IOException {
				byte[] bytes = new byte[buffer.remaining()];
				buffer.get(bytes);

				output.write(bytes);
				output.flush();

				return bytes.length;
			}
			@Override
			public boolean isOpen() { return true; }
			@Override
			public void close() throws IOException { output.close(); }

		};
	}
}
