package com.meldavex.rx.xmanager.present.session;

import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.presentation.command.BackgroundTaskCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.presentation.value.ValueHolder;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.identifiable.definition.SessionPersistenceType;
import com.meldavex.rx.session.SessionState;
import com.meldavex.rx.xadmin.model.UserDefinition;
import com.meldavex.rx.xadmin.present.IdentifiableSelector;
import com.meldavex.rx.xmanager.model.ApplicationType;
import com.meldavex.rx.xmanager.model.prefs.SessionStatusPreferences;
import com.meldavex.rx.xmanager.model.reference.ModelReference;
import com.meldavex.rx.xmanager.model.session.SessionDefinition;
import com.meldavex.rx.xmanager.model.session.SessionProperties;
import com.meldavex.rx.xmanager.model.session.SessionStatus;
import com.meldavex.rx.xmanager.model.session.XSessionInstance;

import org.jetbrains.annotations.Nullable;

/**
 * Presentation for a running session.
 */
public class RunningSessionPresentation {
	/**
	 * Create a new instance.
	 *
	 * @param applicationType The {@code applicationType} of the client application.
	 * @param userPrompter For prompting the user.
	 * @param instance The selected session instance.
	 * @param userRefList The list of users for grant access to mapping.
	 * @param statusPreferences The session status preferences.
	 * @param nodeSelector The selector for choosing a node.
	 * @param userSelector The selector for choosing a user.
	 */
	public RunningSessionPresentation(final ApplicationType applicationType,
	                                  final UserPrompter userPrompter,
	                                  final Bean<XSessionInstance> instance,
	                                  final ObservableList<ModelReference<UserDefinition>> userRefList,
	                                  final Bean<SessionStatusPreferences> statusPreferences,
	                                  @Nullable final IdentifiableSelector nodeSelector,
	                                  @Nullable final IdentifiableSelector userSelector) {
		this.statusPreferences = statusPreferences;
		// These beans are derived from the instance bean, so they follow the STATUS of whichever
		// instance the bean currently holds.
		final Bean<SessionStatus> status = instance.getBeanProperty(XSessionInstance.STATUS);
		final Bean<SessionProperties> sessionProperties = status.getBeanProperty(SessionStatus.SESSION_PROPERTIES);
		final Bean<SessionDefinition> sessionDefinition = status.getBeanProperty(SessionStatus.SESSION_DEFINITION);
		final Value<Boolean> disabledSharingProperty = sessionDefinition.getProperty(SessionDefinition.DISABLE_SHARING);

		statusPresentation = new SessionStatusPresentation(applicationType, status, nodeSelector, userSelector);
		propertyPresentation = new SessionPropertyPresentation(sessionProperties, statusPreferences,
		                                                       status.getProperty(SessionStatus.OWNER),
		                                                       userRefList,
		                                                       disabledSharingProperty);
		// Sharing additionally requires that the definition does not disable sharing and that its
		// persistence type is NONE. These checks are combined with the command's own conditions.
		peerShareCommand = new PeerShareMySessionCommand(instance, shareTask,
		                                                 Expression.and(
				                                                 Expression.not(disabledSharingProperty),
				                                                 Expression.equal(sessionDefinition.getProperty(SessionDefinition.SESSION_PERSISTENCE),
				                                                                  Expression.constant(SessionPersistenceType.NONE))));
		// Expression.TRUE adds no extra condition, so only the conditions built inside
		// PeerUnshareMySessionCommand apply.
		peerUnshareCommand = new PeerUnshareMySessionCommand(instance, shareTask, Expression.TRUE);
	}

	/**
	 * Get the session status preferences.
	 *
	 * @return the session status preferences.
	 */
	public Bean<SessionStatusPreferences> getStatusPreferences() {
		return statusPreferences;
	}

	/**
	 * Get the presentation for the selected session's instance status.
	 *
	 * @return the presentation for the selected session's instance status.
	 */
	public SessionStatusPresentation getInstancePresentation() {
		return statusPresentation;
	}

	/**
	 * Get the properties presentation for the selected session.
	 *
	 * @return the properties presentation for the selected session.
	 */
	public SessionPropertyPresentation getPropertyPresentation() {
		return propertyPresentation;
	}

	/**
	 * Get a background task representing the process of sharing the session.
	 *
	 * @return a background task representing the process of sharing the session.
	 */
	public Value<BackgroundTask> getShareTask() {
		return shareTask;
	}

	/**
	 * Get the command for peer sharing the current session.
	 *
	 * @return the peer share my session command.
	 */
	public Command<BackgroundTask<Void>> getPeerShareCommand() {
		return peerShareCommand;
	}

	/**
	 * Get the command for peer un-sharing the current session.
	 *
	 * @return the peer unshare my session command.
	 */
	public Command<BackgroundTask<Void>> getPeerUnshareCommand() {
		return peerUnshareCommand;
	}

	/**
	 * Command for sharing a session with its peers.
	 */
	private static class PeerShareMySessionCommand extends BackgroundTaskCommand<Void> {
		/**
		 * Create a new instance.
		 *
		 * @param session The session being shared with peers.
		 * @param shareTask Update this value based on the outcome of the command.
		 * @param enabled Specifies when the command is enabled.
		 */
		private PeerShareMySessionCommand(final Bean<XSessionInstance> session,
		                                  final MutableValue<BackgroundTask> shareTask,
		                                  final Value<Boolean> enabled) {
			// The command is enabled only when all of these hold: the caller's condition, no share
			// or unshare task in progress, the session is sharable with peers, it has no peer
			// sharing address yet, and its state is RUNNING or RESETTING.
			super(Expression.and(enabled,
			                     Expression.isNull(shareTask),
			                     session.getProperty(XSessionInstance.SHARABLE_WITH_PEERS),
			                     Expression.isNull(session.getProperty(XSessionInstance.STATUS, SessionStatus.PEER_SHARING_ADDRESS)),
			                     Expression.or(Expression.equal(session.getProperty(XSessionInstance.STATE),
			                                                    Expression.constant(SessionState.RUNNING)),
			                                   Expression.equal(session.getProperty(XSessionInstance.STATE),
			                                                    Expression.constant(SessionState.RESETTING)))));
			this.session = session;
			this.shareTask = shareTask;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override protected BackgroundTask<Void> executeImpl() {
			final BackgroundTask<Void> task = session.getValue().shareWithPeers();

			// Publishing the task makes shareTask non-null, which disables both the share and
			// unshare commands until done() clears it.
			shareTask.setValue(task);

			return task;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override protected void done(@Nullable final BackgroundTask<Void> worker) {
			// Clears the task whatever the outcome, and worker may be null, which re-enables both
			// commands.
			shareTask.setValue(null);
		}

		private final Value<XSessionInstance> session;
		private final MutableValue<BackgroundTask> shareTask;
	}

	/**
	 * Command for un-sharing a session with its peers.
	 */
	private static class PeerUnshareMySessionCommand extends BackgroundTaskCommand<Void> {
		/**
		 * Create a new instance.
		 *
		 * @param session The session being unshared.
		 * @param shareTask Update this value based on the outcome of the command.
		 * @param enabled Specifies when the command is enabled.
		 */
		private PeerUnshareMySessionCommand(final Bean<XSessionInstance> session,
		                                    final MutableValue<BackgroundTask> shareTask,
		                                    final Value<Boolean> enabled) {
			// Unsharing requires an existing peer sharing address. Unlike sharing, there is no
			// check on the session state.
			super(Expression.and(enabled,
			                     Expression.isNull(shareTask),
			                     session.getProperty(XSessionInstance.SHARABLE_WITH_PEERS),
			                     Expression.isNotNull(session.getProperty(XSessionInstance.STATUS, SessionStatus.PEER_SHARING_ADDRESS))));

			this.session = session;
			this.shareTask = shareTask;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override protected BackgroundTask<Void> executeImpl() {
			// Same pattern as sharing: publishing the task blocks both commands until done() runs.
			final BackgroundTask<Void> task = session.getValue().unshareWithPeers();

			shareTask.setValue(task);

			return task;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override protected void done(@Nullable final BackgroundTask<Void> worker) {
			shareTask.setValue(null);
		}

		private final Value<XSessionInstance> session;
		private final MutableValue<BackgroundTask> shareTask;
	}

	private final Bean<SessionStatusPreferences> statusPreferences;
	private final SessionStatusPresentation statusPresentation;
	private final SessionPropertyPresentation propertyPresentation;
	/**
	 * One holder shared by both commands, so a share and an unshare can never run at the same
	 * time.
	 */
	private final MutableValue<BackgroundTask> shareTask = ValueHolder.create(BackgroundTask.class);
	private final Command<BackgroundTask<Void>> peerShareCommand;
	private final Command<BackgroundTask<Void>> peerUnshareCommand;
}
