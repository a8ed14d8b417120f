/*
 * Base for one-shot asynchronous tasks tied to an XClientEndPoint. A subclass sends its request in
 * sendRequestImpl, usually through dispatchAndRelease, and turns the matching response into the
 * task result in handleResponseImpl. sendRequest and handleResponse wrap those hooks so that any
 * exception, checked or not, completes the task's future with that exception instead of
 * propagating. shutdown completes the future with a session shutdown error. Envelopes are
 * reference counted: the queued runnable takes its own reference, and the caller's reference is
 * dropped straight away.
 */
package com.meldavex.rx.session;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.messages.session.SessionShutdownError;
import com.meldavex.rx.nio.envelope.EnvelopeHandler;
import com.meldavex.rx.nio.executor.AsyncTask;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xserver.clientconnector.RawResponse;

import org.jetbrains.annotations.NotNull;

//--------------------------------------------------
abstract class XClientEndPointTask<ResultType, ResponseType extends RawResponse> extends AsyncTask<ResultType>
{
	protected final XClientEndPoint clientEndPoint;

	protected XClientEndPointTask(@NotNull XClientEndPoint clientEndPoint)
	{
		// The task completes on the end point's executor and logs through the end point's logger.
		super(clientEndPoint.getExecutor(), XClientEndPoint.logger);
		this.clientEndPoint = clientEndPoint;
	}

	//-------------------------------------------------- REQUESTS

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
		Dispatches the request to the end point's request
		sink on the executor and releases the caller's
		reference to the envelope.
	*/
	protected void dispatchAndRelease(XRequestEnvelope envelope)
	{
		try
		{
			executor.execute(new DispatchRequest(envelope));
		}
			finally
		{
			// The finally block drops the caller's reference even if execute throws.
			// DispatchRequest has already added its own reference, so the envelope stays alive
			// until the runnable runs.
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
				// The sink is looked up when the runnable runs, not when it was queued. If none is
				// set at that moment, the task fails with an internal error.
				EnvelopeHandler<XRequestEnvelope> requestSink = clientEndPoint.getRequestSink();
				if(requestSink == null)
				{
					logger.error("No request sink for X client end point task: " + XClientEndPointTask.this);
					throw new RXException(new RXInternalError());
				}

				executor.dispatch(requestSink, envelope);
				return;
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
				// Balances the addRef in the constructor on every path, including failures.
				envelope.release();
			}
		}
	}

	//--------------------------------------------------

	/*
		Rescue all uncaught exceptions before
		sending them to your future.
	*/
	public final void handleResponse(ResponseType response)
	{
		try
		{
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
		Override this to handle the response.
		The returned value becomes the result
		of this task.
	*/
	protected abstract ResultType handleResponseImpl(ResponseType response) throws RXException;

	public void shutdown()
	{
		try
		{
			// Completes the future with a session shutdown error. XClientEndPoint calls this when
			// its response pipe shuts down before the setup reply arrives.
			throw new RXException(new SessionShutdownError());
		}
			catch(RXException e)
		{
			setException(e);
		}
	}
}
