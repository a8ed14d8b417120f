/*
 * Dialog component for rexec connection settings. The constructor stores the executors, settings
 * bean, editable flag, application command list, preferences and default xauth command for later
 * use. createPresentation passes them, with the base class's close command, to a new
 * RExecConnectionPresentation each time it is called. The enabled value is given only to the base
 * class and is not kept here.
 */
package com.meldavex.rx.xmanager.present.client;

import com.meldavex.rx.bind.presentation.component.AbstractDialogComponent;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.client.ApplicationCommandList;
import com.meldavex.rx.xmanager.model.client.RExecConnectionSettings;
import com.meldavex.rx.xmanager.model.prefs.ClientPanePreferences;

public class RExecConnectionDialogComponent
		extends AbstractDialogComponent<RExecConnectionPresentation> {
	private final TaskExecutors executors;
	private final Bean<RExecConnectionSettings> bean;
	private final Value<Boolean> editable;
	private final Bean<ApplicationCommandList> appCommandList;
	private final Bean<ClientPanePreferences> preferences;
	private final Value<String> defaultXAuthCommand;

	public RExecConnectionDialogComponent(
			TaskExecutors executors,
			Bean<RExecConnectionSettings> bean,
			Value<Boolean> editable,
			Bean<ApplicationCommandList> appCommandList,
			Bean<ClientPanePreferences> preferences,
			Value<String> defaultXAuthCommand,
			Value<Boolean> enabled) {
		super(enabled);
		this.executors = executors;
		this.bean = bean;
		this.editable = editable;
		this.appCommandList = appCommandList;
		this.preferences = preferences;
		this.defaultXAuthCommand = defaultXAuthCommand;
	}

	/**
	 * The close command from the base class lets the presentation close the dialog that owns it.
	 */
	protected RExecConnectionPresentation createPresentation() {
		return new RExecConnectionPresentation(executors, bean, editable,
			appCommandList, preferences, defaultXAuthCommand, getCloseCommand());
	}
}
