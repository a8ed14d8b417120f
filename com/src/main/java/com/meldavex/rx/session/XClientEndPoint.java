/*
 * Links one client to the session's request and response pipes. Requests arriving at the request
 * handler are checked and routed to the request sink. Responses arriving at the response handler
 * are filtered, and the rest go to the response sink. start() launches a single connection setup
 * task, which the response handler completes when the setup reply arrives. Shutting down one pipe
 * sends a shutdown envelope down its sink, or shuts the other pipe directly when that sink is
 * unset. The two boolean flags stop each pipe from shutting down twice, and after shutdown they
 * make its handler drop envelopes.
 */
package com.meldavex.rx.session;

import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.RXMsg;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.nio.envelope.AbstractEnvelopeHandler;
import com.meldavex.rx.nio.envelope.EnvelopeHandler;
import com.meldavex.rx.nio.executor.CompletedExecutorTask;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.nio.executor.ObservableFuture;
import com.meldavex.rx.session.nio.XRequestEndPoint;
import com.meldavex.rx.session.nio.XResponseEndPoint;
import com.meldavex.rx.util.debug.AssertThread;
import com.meldavex.rx.util.debug.DebugFactory;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.XResponseEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoShutdownEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.ClientGoneRequestEnvelope;
import com.meldavex.rx.xserver.clientconnector.reply.RawConnectionSetupReply;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawShutdownRequest;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;

import java.nio.ByteOrder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

//--------------------------------------------------
public class XClientEndPoint implements XRequestEndPoint<EnvelopeHandler<XRequestEnvelope>, EnvelopeHandler<XResponseEnvelope>>,
												     XResponseEndPoint<EnvelopeHandler<XRequestEnvelope>, EnvelopeHandler<XResponseEnvelope>>
{
	/*package*/ final static Logger logger = LogManager.getLogger();

	/**
	 * The request handler drops requests whose envelope client index differs from this value, and
	 * shutdownRequests uses it to build the client-gone envelope.
	 */
	private final int						clientIndex;
	private final String					clientName;
	/**
	 * Always the platform's native byte order, fixed in the constructor.
	 */
	private final ByteOrder					byteOrder;
	private final ClientConnectorManager	manager;

	/**
	 * Checked only inside assert statements (constructor, isClientReady, the ready runnable), so
	 * it has no effect when assertions are disabled.
	 */
	private final AssertThread				assertThread = DebugFactory.buildThreadAsserter();

	//-------------------------------------------------- REQUESTS

	//*** HANDLER

	@NotNull
	private final RequestHandler					requestHandler = new RequestHandler();

	//*** SINK

	private EnvelopeHandler<XRequestEnvelope>		requestSink;

	//*** SHUTDOWN

	private boolean									requestsShutdown;

	//-------------------------------------------------- RESPONSES

	//*** HANDLER

	private final ResponseHandler					responseHandler = new ResponseHandler();

	//*** SINK

	private EnvelopeHandler<XResponseEnvelope>		responseSink;

	//*** SHUTDOWN

	private boolean									responsesShutdown;

	//*** CONNECTION SETUP TASK

	@Nullable
	private StartXClientEndPoint					startTask;

	//*** CLIENT STATE

	private RawConnectionSetupReply					connectionSetupReply;
	/**
	 * Written only by the runnable queued in setClientReady, and never set back to false here.
	 */
	private boolean									isClientReady = false;

	//-------------------------------------------------- API

	public XClientEndPoint(int clientIndex, String clientName, ClientConnectorManager manager)
	{
		this.clientIndex = clientIndex;
		this.clientName = clientName;
		byteOrder = ByteOrder.nativeOrder();
		this.manager = manager;
		assert assertThread.isFirstThread();
	}

	public int getClientIndex()		{ return clientIndex; }
	public String getClientName()	{ return clientName; }
	public ByteOrder getByteOrder()	{ return byteOrder; }

	//-------------------------------------------------- EXECUTOR

	@Override
	public NioExecutor getExecutor()
	{
		// The shutdown paths null-check this before dispatching, and skip the dispatch when it is
		// null.
		return manager.getExecutor();
	}

	//--------------------------------------------------

	public RawConnectionSetupReply getConnectionSetupReply()
	{
		return connectionSetupReply;
	}

	void setConnectionSetupReply(RawConnectionSetupReply connectionSetupReply)
	{
		// Once this is set, start() refuses to run.
		this.connectionSetupReply = connectionSetupReply;
	}

	//--------------------------------------------------

	@Nullable
	public ObservableFuture<XClientEndPoint> start()
	{
		try
		{
			// start is one-shot: a task already in flight or an existing setup reply fails it with
			// an internal error. The error comes back as an already-completed future on the
			// executor rather than being thrown, so callers get a future in both cases.
			if(startTask != null || connectionSetupReply != null)
				throw new RXException(new RXInternalError());
		}
			catch(RXException e)
		{
			return new CompletedExecutorTask<>(getExecutor(), e);
		}

		// Kept in a field so the response handler can feed it the setup reply and
		// shutdownResponses can fail it.
		startTask = new StartXClientEndPoint(this);
		// A failure while sending is recorded in the task's future by sendRequest, so the task is
		// still returned.
		startTask.sendRequest();
		return startTask;
	}

	//*** CLIENT STATE

	public boolean isClientReady()
	{
		assert assertThread.isFirstThread();
		return isClientReady;
	}

	/*
		Marks the client ready on the executor thread
		and notifies the manager.
	*/
	public void setClientReady()
	{
		// The flag write and the manager notification are queued on the executor rather than done
		// on the calling thread.
		Runnable r = new Runnable()
		{
			@Override
			public void run()
			{
				assert assertThread.isFirstThread();
				isClientReady = true;
				manager.notifyClientReady();
				return;
			}
		};

		NioExecutor executor = getExecutor();
		assert executor != null;
		executor.execute(r);
	}

	//*** SHUTDOWN

	public void shutdown(@Nullable RXMsg reason)
	{
		// Shutdown always starts on the response side. The request side follows directly only when
		// no response sink is set.
		shutdownResponses(reason);
	}

	private void shutdownRequests(@Nullable RXMsg reason)
	{
		// Repeated calls do nothing. Each method sets its own flag before calling the other, which
		// ends the mutual recursion after one round.
		if(!requestsShutdown)
		{
			if(reason != null)
			{
				if(reason instanceof RXError)
					logger.warn("Shutting down request pipe with error: " + reason);
				else
					logger.debug("Shutting down request pipe with message: {}", reason);
			}
			else
				logger.debug("Shutting down request pipe");

			// Set before dispatching, so the request handler drops later requests and a reentrant
			// call from shutdownResponses returns at once.
			requestsShutdown = true;
			if(requestSink != null)
			{
				NioExecutor executor = getExecutor();
				// The sink is told the client is gone through a client-gone envelope for this
				// client index. With no executor, nothing is dispatched, yet the pipe stays marked
				// shut.
				if(executor != null)
					executor.dispatchAndRelease(requestSink, ClientGoneRequestEnvelope.create(clientIndex));
			}

			// Without a request sink, shut down the response pipe directly.
			else
				shutdownResponses(reason);
		}
	}

	private void shutdownResponses(@Nullable RXMsg reason)
	{
		if(!responsesShutdown)
		{
			if(reason != null)
			{
				if(reason instanceof RXError)
					logger.warn("Shutting down response pipe with error: " + reason);
				else
					logger.debug("Shutting down response pipe with message: {}", reason);
			}
			else
				logger.debug("Shutting down response pipe");

			// Fails the pending start task with a session shutdown error, so the future returned
			// by start() completes instead of waiting for a setup reply.
			if(startTask != null)
			{
				startTask.shutdown();
				startTask = null;
			}

			responsesShutdown = true;
			if(responseSink != null)
			{
				NioExecutor executor = getExecutor();
				if(executor != null)
					executor.dispatchAndRelease(responseSink, PseudoShutdownEventEnvelope.create(-1, reason));
			}

			// Without a response sink, shut down the request pipe directly.
			else
				shutdownRequests(reason);
		}
	}

	//-------------------------------------------------- I/O -- SOURCE

	//*** HANDLER

	@Override
	@NotNull
	public EnvelopeHandler<XRequestEnvelope> getRequestHandler()
	{
		return requestHandler;
	}

	/*
		Receives requests dispatched into this end point
		and forwards them to the request sink.
	*/
	private class RequestHandler extends AbstractEnvelopeHandler<XRequestEnvelope>
	{
		@Override
		@Nullable
		public EnvelopeHandler<XRequestEnvelope> handle(XRequestEnvelope envelope)
		{
			// The returned handler is where the envelope goes next, and null ends its route. The
			// shutdown check comes first, so even a pseudo shutdown request arriving after
			// shutdown is only logged and dropped.
			if(requestsShutdown)
			{
				logger.warn("Dropping request due to shutdown: " + envelope);
				return null;
			}

			// PSEUDO Shutdown
			if(envelope.isPseudo(PseudoRequestsOpCode.PSEUDOShutdown))
				return handleShutdownRequest((RawShutdownRequest)envelope.getRequest());

			// Because the pseudo shutdown test comes before this one, a shutdown request is
			// honoured whatever client index it carries.
			if(envelope.getClientIndex() != clientIndex)
			{
				logger.warn("Dropping request due to an incorrect client index: " + envelope);
				return null;
			}

			// If no sink has been set this is null, so the request goes no further.
			return requestSink;
		}

		@Override
		public String toString()
		{
			return "XClientEndPoint[" + clientName + "].RequestHandler";
		}
	}

	/*
		Shuts down the request pipe; the envelope is not forwarded.
	*/
	@Nullable
	private EnvelopeHandler<XRequestEnvelope> handleShutdownRequest(RawShutdownRequest request)
	{
		// The reason taken from the raw request may be null, in which case shutdownRequests logs
		// without one.
		shutdownRequests(request.reason);
		return null;
	}

	//--------------------------------------------------

	/*
		Handler receiving responses destined for this client.
		Responses not handled here are forwarded to the
		response sink.
	*/
	@Override
	public EnvelopeHandler<XResponseEnvelope> getResponseHandler()
	{
		return responseHandler;
	}

	@Override
	public void setResponseSink(EnvelopeHandler<XResponseEnvelope> responseSink)
	{
		// If this is still null when the response pipe shuts down, the request pipe is shut
		// directly instead of a shutdown event being dispatched.
		this.responseSink = responseSink;
	}

	//-------------------------------------------------- I/O -- SINK

	@Override
	public void setRequestSink(@Nullable EnvelopeHandler<XRequestEnvelope> requestSink)
	{
		// XClientEndPointTask reads this when its dispatch runs, and fails with an internal error
		// if it is null at that moment.
		this.requestSink = requestSink;
	}

	EnvelopeHandler<XRequestEnvelope> getRequestSink()
	{
		return requestSink;
	}

	//-------------------------------------------------- RESPONSES

	private class ResponseHandler extends AbstractEnvelopeHandler<XResponseEnvelope>
	{
		@Override
		@Nullable
		public EnvelopeHandler<XResponseEnvelope> handle(XResponseEnvelope envelope)
		{
			// The checks run in this order: shutdown, CloseClient, FlushClientOutput, setup reply,
			// other pseudo envelopes, then forward to the sink.
			if(responsesShutdown)
			{
				logger.debug("Dropping response due to shutdown: {}", envelope);
				return null;
			}

			// SPECIAL CASES
			if(envelope.isEvent(EventCode.CloseClient))
			{
				// CloseClient starts the full shutdown chain with no reason, and the event itself
				// is not forwarded.
				shutdownResponses(null);
				return null;
			}

			// FlushClientOutput is consumed here and never reaches the response sink.
			if(envelope.isEvent(EventCode.FlushClientOutput))
				return null;

			// CONNECTION SETUP REPLY
			if(envelope.isConnectionSetupReply())
			{
				// Only the first setup reply completes the task. Clearing startTask makes any
				// later reply be logged and dropped.
				if(startTask != null)
				{
					startTask.handleResponse((RawConnectionSetupReply)envelope.getResponse());
					startTask = null;
				}
				else
					logger.warn("Dropping unexpected response: " + envelope);

				return null;
			}

			// UNHANDLED PSEUDO RESPONSES
			if(envelope.isPseudo())
			{
				// Pseudo envelopes not matched above are logged and never reach the response sink.
				logger.warn("Received unexpected pseudo event: " + envelope);
				return null;
			}

			// FORWARD TO SINK
			return responseSink;
		}

		@Override
		public String toString()
		{
			return "XClientEndPoint[" + clientName + "].ResponseHandler";
		}
	}
}
