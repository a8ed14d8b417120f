package com.meldavex.rx.session;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.nio.envelope.EnvelopeHandler;
import com.meldavex.rx.nio.executor.AsyncTask;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

//--------------------------------------------------
abstract class XServerEndPointTask<ResultType, EventType extends RawEvent> extends AsyncTask<ResultType>
{
	/**
	 * This is the server counterpart of XClientEndPointTask, but shutdown here cancels the task
	 * instead of failing it.
	 */
	protected final XServerEndPoint server;

	XServerEndPointTask(@NotNull XServerEndPoint server)
	{
		super(server.getExecutor(), XServerEndPoint.logger);
		this.server = server;
	}

	/*
		Runs sendRequestImpl() and passes any failure
		to the future.
	*/
	public final void sendRequest()
	{
		try
		{
			sendRequestImpl();
		}
			catch(RXException e)
		{
			setException(e);
		}
			catch(Throwable e)
		{
			logger.warn("Uncaught exception in task: ", e);
			setException(e);
		}
	}

	protected abstract void sendRequestImpl() throws RXException;

	/*
		Dispatches the request to the server's request
		sink on the executor and releases the caller's
		reference to the envelope.
	*/
	protected void dispatchAndRelease(XRequestEnvelope envelope)
	{
		try
		{
			// The runnable holds its own reference, and the caller's reference is released here
			// even if execute throws.
			executor.execute(new DispatchRequest(envelope));
		}
		finally
		{
			envelope.release();
		}
	}

	private class DispatchRequest implements Runnable
	{
		private final XRequestEnvelope envelope;

		private DispatchRequest(XRequestEnvelope envelope)
		{
			this.envelope = envelope;
			this.envelope.addRef();
		}

		@Override
		public void run()
		{
			try
			{
				// The server's sink is read when the runnable runs, not when the request is
				// queued.
				EnvelopeHandler<XRequestEnvelope> requestSink = server.getRequestSink();
				if(requestSink == null)
				{
					logger.error("No request sink for server task: " + XServerEndPointTask.this);
					throw new RXException(new RXInternalError());
				}

				// The finally below releases the runnable's reference after the dispatch, or after
				// any failure.
				executor.dispatch(requestSink, envelope);
			}
				catch(RXException e)
			{
				setException(e);
			}
				catch(Throwable e)
			{
				logger.warn("Uncaught exception in task: ", e);
				setException(e);
			}
				finally
			{
				envelope.release();
			}
		}
	}

	//-------------------------------------------------- RESPONSES

	/*
		This function rescues all uncaught exceptions before
		sending them to your future.
	*/
	public final void handleResponse(EventType response)
	{
		try
		{
			// handleResponseImpl may return null, and null then becomes the task's result.
			ResultType result = handleResponseImpl(response);
			setResult(result);
		}
			catch(RXException e)
		{
			setException(e);
		}
			catch(Throwable e)
		{
			logger.warn("Uncaught exception in task: ", e);
			setException(e);
		}
	}

	/*
		Override this to handle the response event.
		The returned value becomes the result of
		this task.
	*/
	@Nullable
	protected abstract ResultType handleResponseImpl(EventType response) throws RXException;

	public void shutdown()
	{
		// The future is cancelled with false, so no interrupt is requested. The client task
		// instead fails its future with SessionShutdownError.
		cancel(false);
	}
}
