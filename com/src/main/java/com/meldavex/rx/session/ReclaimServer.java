/*
 * Runs a task on the executor that decides whether a system-owned server should be copied locally,
 * condemned or shut down. The constructor queues checkForReclaim, which asks the manager's
 * LocalServerStrategy whether a local server is needed, given every server the manager iterates
 * over. Depending on the answer it starts a copy of the manager's best server to copy or condemns
 * serverToReclaim. A condemned server causes shutdownServer to be appended to steps, and finish
 * always yields null.
 */
package com.meldavex.rx.session;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.nio.executor.CompletedExecutorTask;
import com.meldavex.rx.nio.executor.MultiStepTask;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.nio.executor.ObservableFuture;
import com.meldavex.rx.nio.executor.TaskStep;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ReclaimServer extends MultiStepTask<Void>
{
	private final ServerManager manager;
	private final XServerEndPoint serverToReclaim;

	ReclaimServer(NioExecutor executor, ServerManager manager, XServerEndPoint server)
	{
		super(executor, ServerManager.logger);

		this.manager = manager;
		serverToReclaim = server;

		// checkForReclaim is a field initializer, which Java runs before this constructor body, so
		// the step added here is non-null.
		steps.add(checkForReclaim);
	}

	@SuppressWarnings("ParameterHidesMemberVariable")
	public void shutdown()
	{
		cancel(false);
	}

	@Override
	protected @SuppressWarnings("ReturnOfNull") Void finish() throws RXException
	{
		return null;
	}

	@NotNull
	public @SuppressWarnings("SuspiciousGetterSetter") String toString()
	{ return "ReclaimServer"; }

	private @Nullable final TaskStep<XServerEndPoint> checkForReclaim = new TaskStep<XServerEndPoint>()
	{
		public String toString()
		{ return "CheckForReclaim[server=" + serverToReclaim.getIndex() + "]"; }

		@Override
		protected @SuppressWarnings("ReturnOfNull") ObservableFuture<XServerEndPoint> execute()
			throws RXException
		{
			// Stays null unless a copy must be started; user-owned or already condemned servers
			// skip straight to the completed null future at the end.
			XServerEndPoint result = null;
			if ( serverToReclaim.isSystemOwned() && !serverToReclaim.isCondemned() )
			{
				XServerEndPoint serverToCopy = manager.getBestServerToCopy();
				XServerEndPoint alreadyLocalCopiedServer = null;

				// A non-local server is condemned here whatever the strategy decides, so it always
				// leads to shutdownServer being queued below.
				if ( !serverToReclaim.isLocal() )
					serverToReclaim.setCondemned(true);

				List<XServerEndPoint> serverList = new ArrayList<XServerEndPoint>();
				for ( XServerEndPoint server : manager )
				{
					serverList.add(server);

					// Remembers an uncondemned local server if one exists; when one does, no new
					// copy is started.
					if ( !server.isCondemned() && server.isLocal() )
						alreadyLocalCopiedServer = server;
				}

				// should we add a new copy of the server to reclaim?
				LocalServerStrategy localServerStrategy = manager.getLocalServerStrategy();
				boolean localServerNeeded = localServerStrategy.isLocalServerNeeded(manager.getOwner(), serverList);

				if ( localServerNeeded && !serverToReclaim.isLocal() && alreadyLocalCopiedServer == null )
					result = serverToCopy;

				// should we remove this server?
				else if ( !localServerNeeded && serverToReclaim.isLocal() )
					serverToReclaim.setCondemned(true);

				if ( serverToReclaim.isCondemned() )
					steps.add(shutdownServer);
			}

			if ( result != null )
			{
				ObservableFuture<XServerEndPoint> stepResult =
					manager.addCopiedServer(manager.getLocalXServerFactory(), SessionUser.SYSTEM, result.getIndex());
				// The copy's future becomes this step's result only when the server being
				// reclaimed is itself the best one to copy; otherwise this step completes with
				// null and does not wait on it.
				if ( result == serverToReclaim )
					return stepResult;
			}

			return new CompletedExecutorTask<XServerEndPoint>(executor, (XServerEndPoint)null);
		}
	};

	private final TaskStep<Void> shutdownServer = new TaskStep<Void>()
	{
		public String toString()
		{ return "ShutdownServer[server=" + serverToReclaim.getIndex() + "]"; }

		@Override
		protected ObservableFuture<Void> execute() throws RXException
		{
			return serverToReclaim.shutdown(null);
		}
	};
}
