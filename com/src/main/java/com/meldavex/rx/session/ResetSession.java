/*
 * Moves the session through RESETTING to RUNNING: each component is told it is resetting, with a
 * callback, and its steady state is running.
 */
package com.meldavex.rx.session;

import org.jetbrains.annotations.NotNull;

final class ResetSession extends ChangeSessionState
{
	ResetSession(@NotNull final SessionController sessionController)
	{ super(sessionController, SessionState.RESETTING, SessionState.RUNNING); }

	@Override
	protected void setComponentTransientState(
		final SessionStateAware component,
		final SessionStateCallback callback)
	{ component.resetting(callback); }

	@Override
	protected void setComponentSteadyState(final SessionStateAware component)
	{ component.running(); }

	@Override
	public String toString()
	{ return "ResetSession"; }
}
