/*
 * Drives one client connection to an X server from the caller's thread. Requests are turned into
 * envelopes and sent through a thread-to-executor bridge, and responses polled back from that
 * bridge are kept in a local queue that finder objects search. Sending only marks output as
 * pending; flush sends a flush pseudo-request, and the wait paths flush first so the server has
 * pending requests before the client blocks. The shared getResponse loop asks a finder to scan the
 * queue, waits for more responses until a deadline, and throws DisconnectedException once a
 * shutdown envelope is inspected. Matched responses stay queued until deleteResponse or
 * deleteThrough removes them.
 */
package com.meldavex.rx.xclients.connection;

import com.meldavex.rx.nio.envelope.ThreadToExecutorBridge;
import com.meldavex.rx.xclients.ClientAtomFactory;
import com.meldavex.rx.xclients.ClientImageFormats;
import com.meldavex.rx.xprotocol.envelope.XErrorEnvelope;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.XResponseEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.FlushClientOutputRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.XRequestVector;
import com.meldavex.rx.xserver.clientconnector.IRawResponse;
import com.meldavex.rx.xserver.clientconnector.RawResponse;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCONNECTION_SETUP_REPLY;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDEPTH;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawKEYCODE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSCREEN;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawVISUAL;
import com.meldavex.rx.xserver.clientconnector.error.IRawError;
import com.meldavex.rx.xserver.clientconnector.error.RawError;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawShutdownEvent;
import com.meldavex.rx.xserver.clientconnector.reply.IRawReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawConnectionSetupReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawInternAtomReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.clientconnector.request.RawInternAtomRequest;
import com.meldavex.rx.xserver.clientconnector.request.RawRequest;
import com.meldavex.rx.xserver.dix.Atom;
import com.meldavex.rx.xserver.dix.window.BackingStoreHint;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.imageformats.IImageFormats;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugContext;

import java.nio.ByteOrder;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Client side of an X protocol connection, wrapping the request/response bridge and the connection setup data.
 */
@SuppressWarnings("WeakerAccess")
public final class XServerClient
{
	private static final Logger logger = LogManager.getLogger();

	/**
	 * Index into the setup reply's replyScreens array, used by getScreen and everything derived
	 * from it.
	 */
	private final int screen;
	private final ByteOrder byteOrder;
	private final ThreadToExecutorBridge<XRequestEnvelope, XResponseEnvelope> bridge;
	private final RawConnectionSetupReply connectionSetupReply;
	/**
	 * Responses polled from the bridge but not yet deleted, in arrival order; every finder scans
	 * it from the head.
	 */
	private final List<XResponseEnvelope> responseQueue;
	private final ProtocolDebugContext debugContext;
	private final ClientAtomFactory atomFactory;
	private final ClientImageFormats imageFormats;

	/**
	 * When true, ReplyFinder does not collect errors belonging to other requests, so a matching
	 * reply is returned even if unrelated errors precede it.
	 */
	private boolean ignorePriorErrors;
	/**
	 * Starts at 1 and is post-incremented, so nextSequenceNumber - 1 is always the last number
	 * handed out.
	 */
	private long nextSequenceNumber = 1;
	private int nextResourceID;
	/**
	 * Milliseconds used by the one-argument sendSynchronousRequest; the initial -1 is negative,
	 * which getResponse treats as waiting without limit.
	 */
	private int defaultReplyTimeout = -1;
	/**
	 * Set by queueRequest and cleared by flush, so a flush pseudo-request is sent at most once per
	 * batch of queued requests.
	 */
	private boolean flushNeeded = false;

	public XServerClient(int aScreen, ByteOrder aByteOrder, ThreadToExecutorBridge<XRequestEnvelope, XResponseEnvelope> aBridge, RawConnectionSetupReply aConnectionSetupReply)
	{
		screen = aScreen;
		byteOrder = aByteOrder;
		bridge = aBridge;
		connectionSetupReply = aConnectionSetupReply;
		responseQueue = new LinkedList<>();
		atomFactory = ClientAtomFactory.create();
		imageFormats = new ClientImageFormats(connectionSetupReply.reply);

		debugContext = new ProtocolDebugContext();

		debugContext.imageFormats = imageFormats;
		debugContext.atomFactory = atomFactory;

		// The debug context gets the image formats, atom cache and minimum keycode taken from the
		// setup reply.
		debugContext.minKeyCode = connectionSetupReply.reply.minKeycode.getValue();
	}

	public void shutdown()
	{
		// Flushes before shutting the bridge down so requests queued since the last flush are
		// still sent.
		flush();
		bridge.shutdown();
	}

	public ByteOrder getByteOrder()
	{
		return byteOrder;
	}

	public int getClientIndex()
	{
		return connectionSetupReply.reply.getClientIndex();
	}

	public ProtocolDebugContext getDebugContext()
	{
		return debugContext;
	}

	public IImageFormats getImageFormats()
	{
		return imageFormats;
	}

	public RawSCREEN getScreen()
	{
		return connectionSetupReply.reply.replyScreens[screen];
	}

	public String getVendor()
	{
		return connectionSetupReply.reply.vendor;
	}

	public int getReleaseNumber()
	{
		return connectionSetupReply.reply.releaseNumber;
	}

	public int getBlackPixel()
	{
		return getScreen().blackPixel;
	}

	public int getWhitePixel()
	{
		return getScreen().whitePixel;
	}

	public boolean isBackingStoreEnabled()
	{
		// Compares the raw setup value with the ordinal of BackingStoreHint.Always, so this relies
		// on that enum's order; any other support level gives false.
		return getScreen().backingStoreSupport == BackingStoreHint.Always.ordinal();
	}

	public RawKEYCODE getMinKeycode()
	{
		RawCONNECTION_SETUP_REPLY reply = connectionSetupReply.reply;
		return reply.minKeycode;
	}

	public RawKEYCODE getMaxKeycode()
	{
		RawCONNECTION_SETUP_REPLY reply = connectionSetupReply.reply;
		return reply.maxKeycode;
	}

	public RawConnectionSetupReply getConnectionSetupReply()
	{
		return connectionSetupReply;
	}

	public boolean isIgnorePriorErrors()
	{
		return ignorePriorErrors;
	}

	public void setIgnorePriorErrors(boolean aIgnorePriorErrors)
	{
		ignorePriorErrors = aIgnorePriorErrors;
	}
	/**
	 * Generate the next resource id for this client
	 * @return next resource id
	 */
	public int newResourceID()
	{
		RawCONNECTION_SETUP_REPLY reply = connectionSetupReply.reply;
		// Example: base 0x400000, mask 0x1FFFFF and counter 5 give 0x400005; once the counter
		// passes the mask, the masked part starts over from 0.
		int rval = reply.resourceIDBase + (nextResourceID & reply.resourceIDMask);
		nextResourceID++;
		return rval;
	}

	public long getNextSequenceNumber()
	{
		// The first call returns 1; each request built by hand, as in internAtom, takes its number
		// from here.
		return nextSequenceNumber++;
	}

	public void sendRequest(RawRequest aRequest)
	{
		XRequestEnvelope env = XRequestVector.getDefault().createEnvelope(aRequest);
		queueRequest(env);
	}

	public void queueRequest(XRequestEnvelope aEnv)
	{
		// Only hands the envelope to the bridge and marks output as pending; the flush
		// pseudo-request is sent later by flush.
		bridge.send(aEnv);
		flushNeeded = true;
	}

	public int getDefaultReplyTimeout()
	{
		return defaultReplyTimeout;
	}

	public void setDefaultReplyTimeout(int aDefaultReplyTimeout)
	{
		defaultReplyTimeout = aDefaultReplyTimeout;
	}

	public RawReply sendSynchronousRequest(RawRequest aRequest)
	{
		return sendSynchronousRequest(aRequest, defaultReplyTimeout, TimeUnit.MILLISECONDS);
	}

	public RawReply sendSynchronousRequest(RawRequest aRequest, long aTimeout, TimeUnit aTimeUnit)
	{
		XRequestEnvelope env = XRequestVector.getDefault().createEnvelope(aRequest);
		// Requests that expect no reply are rejected before anything is sent.
		if (!env.isSynchronous())
		{
			throw new IllegalArgumentException("Request is not synchronous: " + aRequest);
		}

		queueRequest(env);
		// Flushes so the server receives the request before this thread starts waiting for the
		// reply.
		flush();

		if (aRequest.isExtension())
		{
			// Extension replies are matched on the extension's opcode together with its minor opcode
			RawExtensionRequest extensionRequest = (RawExtensionRequest) aRequest;
			return waitForReply(extensionRequest.getOpcode(), extensionRequest.getMinorOpcode(), aTimeout, aTimeUnit);
		}
		else
		{
			// Core requests are matched on the major opcode alone; the null minor opcode counts as
			// 0 in ReplyFinder.
			return waitForReply(aRequest.getOpcode(), null, aTimeout, aTimeUnit );
		}
	}

	public int internAtom( final String aStringValue, boolean aOnlyIfExistsFlag )
	{
		final int rval;
		// Atoms already in the client's atom cache are answered without a server round trip.
		Atom atom = debugContext.atomFactory.getAtomByValue( aStringValue );
		if ( atom == null )
		{
			RawInternAtomRequest request = new RawInternAtomRequest( getClientIndex(), getNextSequenceNumber(), ( aOnlyIfExistsFlag ? 1 : 0 ), aStringValue.length(), aStringValue );
			RawInternAtomReply reply = ( RawInternAtomReply ) sendSynchronousRequest( request );
			rval = reply.atom.value;
			// The reply is removed after reading because a reply left in the queue would make
			// later ReplyFinder scans throw UnhandledReplyException.
			deleteResponse(reply);
			// An atom value of 0 is X's None, which is returned but never cached.
			if ( rval != 0 )
			{
				( ( ClientAtomFactory ) debugContext.atomFactory ).makeAtom( rval, aStringValue );
			}
		}
		else
		{
			rval = atom.getKey();
		}
		return rval;
	}

	public void flush()
	{
		if (flushNeeded)
		{
			flushNeeded = false;
			// The flush pseudo-request carries the last sequence number handed out.
			bridge.send(FlushClientOutputRequestEnvelope.create(getClientIndex(), nextSequenceNumber - 1));
		}
	}

	/**
	 * Matches a reply by major opcode ordinal and minor opcode ordinal, using 0 when there is no
	 * minor opcode; each find call starts with an empty set of prior errors.
	 */
	private class ReplyFinder implements ResponseFinder<XReplyEnvelope>
	{
		private final int majorOpCodeNum;
		private final int minorOpCodeNum;

		private ReplyFinder( OpCode aOpCode, Enum aMinorOpCode )
		{
			majorOpCodeNum = aOpCode.ordinal();
			minorOpCodeNum = getMinorOpCodeOrdinal( aMinorOpCode );
		}

		@SuppressWarnings({"rawtypes"})
		private int getMinorOpCodeOrdinal( Enum aMinorOpCode )
		{
			return aMinorOpCode != null ? aMinorOpCode.ordinal() : 0;
		}

		@Nullable
		public XReplyEnvelope find()
		{
			ErrorReplyExceptionBuilder errors = new ErrorReplyExceptionBuilder( XServerClient.this, debugContext );

			for( XResponseEnvelope env : responseQueue )
			{
				checkForShutdown( env );

				RawResponse response = env.getResponse();
				if ( env.isEvent( EventCode.Reply ) )
				{
					XReplyEnvelope replyEnv = ( XReplyEnvelope ) env;
					RawReply reply = replyEnv.getReply();
					OpCode replyOpCode = reply.getMajorOpCode();
					// Only the first reply in the queue is examined: if it matches it is returned,
					// otherwise the scan ends with an exception instead of skipping it.
					if ( replyOpCode != null && replyOpCode.ordinal() == majorOpCodeNum && getMinorOpCodeOrdinal( reply.getMinorOpCode() ) == minorOpCodeNum )
					{
						if ( errors.isEmpty() )
						{
							return replyEnv;
						}

						// throw an exception if a reply's request also had protocol errors
						throw errors.priorErrorsWithReply( (IRawReply) response );
					}

					StringBuilder buffer = new StringBuilder();
					buffer.append( "A reply for a previous request (" );
					buffer.append( replyOpCode );
					if ( reply.getMinorOpCode() != null )
					{
						buffer.append( ' ' );
						buffer.append( reply.getMinorOpCode() );
					}
					buffer.append( ") has not been handled" );
					// Reached when the first queued reply belongs to a different request that
					// nobody consumed.
					throw new UnhandledReplyException( buffer.toString(), reply );
				}
				else if ( response.responseCode == EventCode.Error.ordinal() )		// Errors are buffered up for processing with the next reply
				{
					IRawError error = (IRawError) response;
					// Errors are matched by opcode numbers rather than sequence number, so an
					// error with the same opcode pair ends the wait with an exception.
					if ( error.getMajorOpCode() == majorOpCodeNum && error.getMinorOpCode() == minorOpCodeNum )
					{
						throw errors.priorErrorsWithError( error );
					}
					else
					{
						if ( !ignorePriorErrors )
						{
							// the error may be from a previous request, so save it for now
							errors.addPriorError( (IRawError) response );
						}
					}
				}
			}

			return null;
		}
	}

	/**
	 * Returns the first error envelope in the queue, whatever request caused it, and leaves it
	 * queued.
	 */
	private class ErrorFinder implements ResponseFinder<XErrorEnvelope>
	{
		public ErrorFinder()
		{
		}

		@Nullable
		public XErrorEnvelope find()
		{
			for( XResponseEnvelope env : responseQueue )
			{
				checkForShutdown( env );

				if ( env.isEvent( EventCode.Error ) )
				{
					return (XErrorEnvelope) env;
				}
			}
			return null;
		}
	}

	/**
	 * Returns the first queued envelope whose isEvent check matches the code, leaving it queued.
	 */
	private class EventFinder implements ResponseFinder<XEventEnvelope>
	{
		private final EventCode eventCode;

		private EventFinder(EventCode aEventCode)
		{
			eventCode = aEventCode;
		}

		@Nullable
		public XEventEnvelope find()
		{
			for( XResponseEnvelope env : responseQueue )
			{
				checkForShutdown( env );

				if ( env.isEvent( eventCode ) )
				{
					return (XEventEnvelope) env;
				}
			}
			return null;
		}
	}

	/**
	 * Like EventFinder, but skips events whose send-event flag differs from the requested one.
	 */
	private class SendEventFinder implements ResponseFinder<XEventEnvelope>
	{
		private final EventCode eventCode;
		private final boolean sendEvent;

		private SendEventFinder(EventCode aEventCode, boolean aSendEvent)
		{
			eventCode = aEventCode;
			sendEvent = aSendEvent;
		}

		@Nullable
		public XEventEnvelope find()
		{
			for( XResponseEnvelope env : responseQueue )
			{
				checkForShutdown( env );

				if ( env.isEvent( eventCode ) )
				{
					// only accept events whose send-event flag matches
					RawEvent event = (RawEvent) env.getResponse();
					if ( event.isSendEvent() == sendEvent )
					{
						return (XEventEnvelope) env;
					}
				}
			}
			return null;
		}
	}

	/**
	 * Returns the head of the queue, but throws if that head is a shutdown envelope.
	 */
	private class AnyResponseFinder implements ResponseFinder<XResponseEnvelope>
	{
		public XResponseEnvelope find()
		{
			if ( !responseQueue.isEmpty() )
			{
				XResponseEnvelope env = responseQueue.get( 0 );
				checkForShutdown( env );
				return env;
			}
			return null;
		}
	}

	@NotNull
	public RawReply waitForReply( OpCode aOpCode, @Nullable Enum aMinorOpCode, long aTimeout, TimeUnit aTimeUnit ) throws DisconnectedException
	{
		flush();
		// The returned reply stays in the queue; callers must delete it, as internAtom does, or
		// the next ReplyFinder scan will throw.
		XReplyEnvelope env = getResponse( new ReplyFinder( aOpCode, aMinorOpCode ), aTimeout, aTimeUnit);
		if (env == null)
		{
			// On timeout the message goes to the log and standard output, the client state is
			// dumped, and ReplyTimeoutException is thrown.
			String message = String.format("Failed to get a reply for %s%s within timeout %d %s", aOpCode, aMinorOpCode == null ? "" : " (" + aMinorOpCode + ")", aTimeout, aTimeUnit.toString());
			logger.error(message);
			System.out.println(message);
			logState();
			throw new ReplyTimeoutException(message);
		}
		@NotNull RawReply reply = env.getReply();
		return reply;
	}

	/**
	 * Check for an error without waiting
	 * @return the error or null if there isn't one available
	 * @throws DisconnectedException
	 */
	@Nullable
	public RawError checkForError() throws DisconnectedException
	{
		// With a zero timeout, getResponse runs one find, then finds the deadline already passed
		// and returns null, so only responses already queued are checked and nothing is polled or
		// flushed.
		XErrorEnvelope errEnv = getResponse(new ErrorFinder( ), 0, TimeUnit.MILLISECONDS);
		return errEnv != null ? errEnv.getError() : null;
	}

	@Nullable
	public RawError waitForError(long aTimeout, TimeUnit aTimeUnit) throws DisconnectedException
	{
		flush();
		XErrorEnvelope errEnv = getResponse(new ErrorFinder( ), aTimeout, aTimeUnit);
		return errEnv != null ? errEnv.getError() : null;
	}

	@Nullable
	public RawEvent checkForEvent(EventCode aCode) throws DisconnectedException
	{
		// Zero timeout: checks only the already-queued responses, without flushing or polling.
		XEventEnvelope env = getResponse(new EventFinder( aCode), 0, TimeUnit.MILLISECONDS);
		return env != null ? env.getEvent() : null;
	}

	@Nullable
	public RawEvent checkForEvent(EventCode aCode, boolean aSendEvent) throws DisconnectedException
	{
		XEventEnvelope env = getResponse( new SendEventFinder( aCode, aSendEvent ), 0, TimeUnit.MILLISECONDS );
		return env != null ? env.getEvent() : null;
	}


	@Nullable
	public RawEvent waitForEvent(EventCode aCode, long aTimeout, TimeUnit aTimeUnit) throws DisconnectedException
	{
		flush();
		XEventEnvelope env = getResponse( new EventFinder( aCode ), aTimeout, aTimeUnit);
		return env != null ? env.getEvent() : null;
	}

	@Nullable
	public RawEvent waitForEvent( EventCode aCode, boolean aSendEvent, long aTimeout, TimeUnit aTimeUnit) throws DisconnectedException
	{
		flush();
		XEventEnvelope env = getResponse( new SendEventFinder( aCode, aSendEvent ), aTimeout, aTimeUnit);
		return env != null ? env.getEvent() : null;
	}

	/**
	 * Delete a single response from the queue
	 * @param aResponse response to delete
	 */
	public void deleteResponse(IRawResponse aResponse)
	{
		// Matching is by identity (==), only the first matching envelope is removed, and a null
		// argument does nothing.
		if (aResponse != null)
		{
			for( Iterator<XResponseEnvelope> it = responseQueue.iterator(); it.hasNext(); )
			{
				XResponseEnvelope env = it.next();
				if (env.getResponse() == aResponse)
				{
					it.remove();
					break;
				}
			}
		}
	}

	/**
	 * Delete all the responses up to and including a response
	 * @param aResponse response to delete
	 */
	public void deleteThrough(IRawResponse aResponse)
	{
		if (aResponse != null)
		{
			// Every envelope from the head is removed until the match; if the response is not
			// queued, the whole queue is emptied.
			for( Iterator<XResponseEnvelope> it = responseQueue.iterator(); it.hasNext(); )
			{
				XResponseEnvelope env = it.next();
				it.remove();
				if (env.getResponse() == aResponse)
				{
					break;
				}
			}
		}
	}

	public boolean hasResponses()
	{
		return !responseQueue.isEmpty();
	}
	/**
	 * Blocks without limit, then removes and returns the head; a shutdown envelope at the head
	 * raises DisconnectedException instead.
	 */
	public IRawResponse getNextResponse()
	{
		flush();
		XResponseEnvelope env = getResponse( new AnyResponseFinder( ) );
		assert env != null;
		deleteResponse(env.getResponse());
		return env.getResponse();
	}

	@Nullable
	public IRawResponse getNextResponse( long aTimeout, TimeUnit aTimeUnit)
	{
		flush();
		XResponseEnvelope env = getResponse( new AnyResponseFinder( ), aTimeout, aTimeUnit);
		if (env == null)
		{
			return null;
		}
		deleteResponse(env.getResponse());
		return env.getResponse();
	}

	@Nullable
	private <EnvelopeType extends XResponseEnvelope> EnvelopeType getResponse( ResponseFinder<EnvelopeType> aFinder )
	{
		// A negative timeout selects the unbounded wait in the general overload.
		return getResponse(aFinder, -1, TimeUnit.MINUTES);
	}

	@Nullable
	private <EnvelopeType extends XResponseEnvelope> EnvelopeType getResponse( ResponseFinder<EnvelopeType> aFinder, long aTimeout, TimeUnit aTimeUnit )
	{
		boolean interrupted = false;
		try
		{
			long expiration;

			// Infinite timeout if timeout is negative
			if ( aTimeout >= 0 )
			{
				// Example: a 2-second timeout sets the deadline to now plus 2,000,000,000 ns.
				expiration = System.nanoTime() + TimeUnit.NANOSECONDS.convert(aTimeout, aTimeUnit);
			}
			else
			{
				expiration = Long.MAX_VALUE;
			}
			for ( ; ; )
			{
				EnvelopeType env = aFinder.find();
				if ( env != null )
				{
					return env;
				}

				// check if timeout has expired
				long delay = expiration - System.nanoTime();
				if (delay <= 0)
				{
					return null;
				}

				try
				{
					if ( !waitForMoreResponses(delay, TimeUnit.NANOSECONDS) )
					{
						// A poll that ends with nothing received means the timeout elapsed, so
						// null is returned without another scan.
						return null;
					}
				}
				catch( InterruptedException e )
				{
					// remember the interrupt and restore it once done
					interrupted = true;
				}
			}
		}
		finally
		{
			if (interrupted)
			{
				// The interrupt is swallowed during the loop so waiting can continue, then
				// restored here so the caller still sees it.
				Thread.currentThread().interrupt();
			}
		}
	}

	private boolean waitForMoreResponses(long aTimeout, TimeUnit aTimeUnit) throws InterruptedException
	{
		flush();

		// Blocks for the first response, then drains the rest without blocking.
		XResponseEnvelope env = bridge.poll(aTimeout, aTimeUnit);
		boolean rval = (env != null);

		while ( env != null )
		{
			responseQueue.add( env );
			if (env.isShutdown())
			{
				// Stops at a shutdown envelope, so nothing after it is queued; the finders then
				// hit it and throw.
				break;
			}
			env = bridge.poll();
		}
		// True if at least one response was added to the queue.
		return rval;
	}

	private void checkForShutdown(XResponseEnvelope aEnv) throws DisconnectedException
	{
		// Each finder calls this on every envelope it inspects before testing for a match, so a
		// shutdown ends any wait with the shutdown reason.
		if (aEnv.isShutdown())
		{
			PseudoRawShutdownEvent shutdownEvent = ( PseudoRawShutdownEvent ) aEnv.getResponse();
			throw new DisconnectedException(shutdownEvent.reason);
		}
	}

	public RawVISUAL findVisual(int aVisualID)
	{
		RawSCREEN screen = getScreen();
		// Searches every visual of every allowed depth on the selected screen and throws instead
		// of returning null when the ID is absent.
		for( RawDEPTH depth : screen.allowedDepths )
		{
			for( RawVISUAL visual : depth.visuals )
			{
				if (visual.visualID.xid == aVisualID)
				{
					return visual;
				}
			}
		}
		throw new IllegalStateException("Visual ID " + aVisualID + " was not found on the client's screen");
	}

	/**
	 * Interface for trivial loops looking for responses of a certain type
	 */
	private interface ResponseFinder<ResponseType extends XResponseEnvelope>
	{
		/**
		 * Returns a matching envelope that is still in the queue, or null so getResponse waits for
		 * more responses.
		 */
		@Nullable
		ResponseType find();
	}

	/**
	 * Logs the client's state, including the queued responses, e.g. when a reply times out
	 */
	public void logState()
	{
		logger.info( String.format("--- XServerClient[%d] state ---", connectionSetupReply.reply.getClientIndex()));
		logger.info( String.format("Last sequence number = %d", nextSequenceNumber - 1));
		int count = 0;
		for ( XResponseEnvelope env : responseQueue )
		{
			count++;
			logger.info( String.format( "Response #%d = %s", count, env ) );
		}
		if (count == 0)
		{
			logger.info("Response queue is empty");
		}
		// The bridge's own state is logged after the client's queued responses.
		bridge.logState();
	}
}
