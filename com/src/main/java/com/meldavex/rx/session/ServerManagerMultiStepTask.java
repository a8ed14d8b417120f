/*
 * Base for multi-step tasks on a ServerManager that follow session state while they run. The
 * constructor subscribes a state listener on the manager, and the completion listener unsubscribes
 * it when the task completes. A reset does nothing by default. A stop fails the task with
 * SessionShutdownError.
 */
package com.meldavex.rx.session;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.session.SessionShutdownError;
import com.meldavex.rx.nio.executor.FutureListener;
import com.meldavex.rx.nio.executor.MultiStepTask;

import java.util.concurrent.Future;

import org.jetbrains.annotations.NotNull;

abstract class ServerManagerMultiStepTask<ResultType> extends MultiStepTask<ResultType>
{
	protected final ServerManager manager;

	@SuppressWarnings("AssignmentToCollectionOrArrayFieldFromParameter")
	protected ServerManagerMultiStepTask(@NotNull final ServerManager manager)
	{
		super(manager.getExecutor(), ServerManager.logger);

		this.manager = manager;
		// Both listener fields are initialized before this body runs, so non-null objects are
		// registered.
		this.addListener(completionListener);
		manager.addStateListener(serverManagerListener);
	}

	protected void resetting() { }

	protected void stopping()
	{
		// Thrown and caught only to hand a built RXException to setException.
		try
		{ throw new RXException(new SessionShutdownError()); }

		catch (RXException e)
		{ setException(e); }
	}

	private final FutureListener<ResultType> completionListener = new FutureListener<ResultType>()
	{
		@Override
		public void done(final Future<ResultType> future)
		{ manager.removeStateListener(serverManagerListener); }
	};

	private final SessionStateListener serverManagerListener = new SessionStateListener()
	{
		@Override
		public void resetting()
		{ ServerManagerMultiStepTask.this.resetting(); }

		@Override
		public void stopping()
		{ ServerManagerMultiStepTask.this.stopping(); }
	};
}
