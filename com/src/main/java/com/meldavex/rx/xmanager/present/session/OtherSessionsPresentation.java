/*
 * Presents sessions shared by other users as a selectable list with join, leave and grab-focus
 * commands. The selection is created over the model's shared session list. Its selected element
 * feeds a RunningSessionPresentation together with the model's user reference list and the
 * preferences bean. The same selection, wrapped as a mutable bean, is the target of all three
 * commands, each gated only by enabled.
 */
package com.meldavex.rx.xmanager.present.session;

import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.indirect.IndirectObservableList;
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
import com.meldavex.rx.xmanager.model.prefs.SessionStatusPreferences;
import com.meldavex.rx.xmanager.model.reference.ModelReference;
import com.meldavex.rx.xmanager.model.session.SharedSessionsModel;
import com.meldavex.rx.xmanager.model.session.XSessionInstance;
import com.meldavex.rx.xmanager.present.session.command.GrabSessionFocusCommand;
import com.meldavex.rx.xmanager.present.session.command.JoinSessionCommand;
import com.meldavex.rx.xmanager.present.session.command.LeaveSessionCommand;

public class OtherSessionsPresentation extends SharedSessionsPresentation
{
	private final ListSelection<XSessionInstance> selection;
	private final RunningSessionPresentation selectionPresentation;
	private final Command<BackgroundTask<Void>> joinCommand;
	private final Command<BackgroundTask<Void>> leaveCommand;
	private final Command<BackgroundTask<Void>> grabFocusCommand;
	
	public OtherSessionsPresentation(ApplicationType applicationType, UserPromptManager userPromptManager,
		Bean<SharedSessionsModel> bean, Bean<SessionStatusPreferences> preferences, Value<Boolean> enabled)
	{
		Value<ObservableList<XSessionInstance>> sharedSessionList = bean.getProperty(SharedSessionsModel.SHARED_SESSION_LIST);
		// Wrapped with IndirectObservableList because RunningSessionPresentation is given an
		// ObservableList, not a Value holding one.
		ObservableList<ModelReference<UserDefinition>> userRefList = IndirectObservableList.create(bean.getProperty(SharedSessionsModel.USER_REF_LIST));
		
		selection = BasicListSelection.create(sharedSessionList);
		Bean<XSessionInstance> sharedSession = BeanHolder.create(XSessionInstance.class, selection.getSelectedElement());
		// The last two arguments are null for this view.
		selectionPresentation = new RunningSessionPresentation(applicationType, userPromptManager,
			sharedSession, userRefList, preferences, null, null);
		// The commands get their own mutable bean over the selection, separate from the read-only
		// sharedSession bean given to the detail presentation.
		MutableBean<XSessionInstance> selectedSession = MutableBeanHolder.create(XSessionInstance.class, selection);
		
		// Join passes false here, whereas the my-sessions tree passes true.
		joinCommand = new JoinSessionCommand(selectedSession, false, enabled);
		// Leave has no persistence check here, unlike the my-sessions tree, which disables it when
		// the definition's persistence type is NONE.
		leaveCommand = new LeaveSessionCommand(selectedSession, enabled);
		grabFocusCommand = new GrabSessionFocusCommand(selectedSession, enabled);
	}

	////////////////////
	// Getters
	@Override
	public ListSelection<XSessionInstance> getSelection()
	{
		return selection;
	}
	
	@Override
	public RunningSessionPresentation getSelectionPresentation()
	{
		return selectionPresentation;
	}
	
	@Override
	public Command<BackgroundTask<Void>> getJoinCommand()
	{
		return joinCommand;
	}
	
	@Override
	public Command<BackgroundTask<Void>> getLeaveCommand()
	{
		return leaveCommand;
	}

	@Override
	public Command<BackgroundTask<Void>> getGrabFocusCommand()
	{
		return grabFocusCommand;
	}
}
