package com.meldavex.rx.xmanager.present.session;

import com.meldavex.rx.bind.model.list.MutableIdentityArrayList;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.list.BasicListSelection;
import com.meldavex.rx.bind.presentation.list.ListSelection;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManager;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.MutableBean;
import com.meldavex.rx.bind.presentation.value.MutableBeanHolder;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.xadmin.model.UserDefinition;
import com.meldavex.rx.xmanager.model.ApplicationType;
import com.meldavex.rx.xmanager.model.domain.PeerDomainsModel;
import com.meldavex.rx.xmanager.model.prefs.SessionStatusPreferences;
import com.meldavex.rx.xmanager.model.reference.ModelReference;
import com.meldavex.rx.xmanager.model.session.XSessionInstance;
import com.meldavex.rx.xmanager.present.session.command.GrabSessionFocusCommand;
import com.meldavex.rx.xmanager.present.session.command.JoinPeerSharedSessionCommand;
import com.meldavex.rx.xmanager.present.session.command.LeavePeerSharedSessionCommand;

/**
 * Presentation for the list of peer sessions, and the actions that the user can perform on them.
 */
public class PeerSessionsPresentation extends SharedSessionsPresentation {
	private final ListSelection<XSessionInstance> selection;
	private final RunningSessionPresentation selectionPresentation;
	private final Command<BackgroundTask<Void>> grabFocusCommand;
	private final Command<BackgroundTask<Void>> joinCommand;
	private final Command<BackgroundTask<Void>> leaveCommand;

	/**
	 * Create a new instance.
	 *
	 * @param applicationType The application type of the client application.
	 * @param userPromptManager For prompting the user.
	 * @param peerDomainsModel The peer domains model.
	 * @param statusPreferences The status preferences to edit.
	 * @param enabled Controls whether commands in the list are enabled.
	 */
	public PeerSessionsPresentation(final ApplicationType applicationType,
	                                final UserPromptManager userPromptManager,
	                                final Bean<PeerDomainsModel> peerDomainsModel,
	                                final Bean<SessionStatusPreferences> statusPreferences,
	                                final Value<Boolean> enabled) {
		// The merged list follows the DOMAIN_MODELS property, so peer sessions appear and
		// disappear as peer domains are added to or removed from the model.
		final ObservableList<XSessionInstance> sharedSessionList = PeerSharedSessionList
				.create(peerDomainsModel.getProperty(PeerDomainsModel.DOMAIN_MODELS));

		// Starts empty and is only passed through to the selection presentation as its user
		// reference list.
		final ObservableList<ModelReference<UserDefinition>> userRefList =
				new MutableIdentityArrayList<>("PeerSessionsPresentation.userRefList");

		// Must be assigned before getSelection() is called, because getSelection() returns this
		// field and would otherwise return null.
		selection = BasicListSelection.create(sharedSessionList);
		// This bean tracks the selected element, so the selection presentation always reflects
		// whichever peer session is currently selected.
		final Bean<XSessionInstance> sharedSession = BeanHolder.create(XSessionInstance.class, selection.getSelectedElement());
		// Node and user selectors are passed as null, which the RunningSessionPresentation
		// constructor allows through its @Nullable parameters.
		selectionPresentation = new RunningSessionPresentation(applicationType, userPromptManager, sharedSession,
		                                                       userRefList, statusPreferences, null, null);
		// Leave and grab focus act on the current selection through this holder. Join does not
		// depend on the selection; it takes the domains model and prompt manager instead.
		final MutableBean<XSessionInstance> selectedSession = MutableBeanHolder.create(XSessionInstance.class, getSelection());
		joinCommand = new JoinPeerSharedSessionCommand(peerDomainsModel, userPromptManager, enabled);
		leaveCommand = new LeavePeerSharedSessionCommand(selectedSession, peerDomainsModel, enabled);
		grabFocusCommand = new GrabSessionFocusCommand(selectedSession, enabled);
	}

	/**
	 * Get the current selection in the list.
	 *
	 * @return the current selection in the list.
	 */
	@Override public ListSelection<XSessionInstance> getSelection() {
		return selection;
	}

	/**
	 * Get the presentation for the selected shared session.
	 *
	 * @return the presentation for the selected shared session.
	 */
	@Override public RunningSessionPresentation getSelectionPresentation() {
		return selectionPresentation;
	}

	/**
	 * Get the join shared session command.
	 *
	 * @return the join shared session command.
	 */
	@Override public Command<BackgroundTask<Void>> getJoinCommand() {
		return joinCommand;
	}

	/**
	 * Get the leave shared session command.
	 *
	 * @return the leave shared session command.
	 */
	@Override public Command<BackgroundTask<Void>> getLeaveCommand() {
		return leaveCommand;
	}

	/**
	 * Get the grab focus shared session command.
	 *
	 * @return the grab focus shared session command.
	 */
	@Override public Command<BackgroundTask<Void>> getGrabFocusCommand() {
		return grabFocusCommand;
	}
}
