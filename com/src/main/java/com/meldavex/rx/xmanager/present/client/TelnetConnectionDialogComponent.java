/*
 * Dialog component that builds the full Telnet settings presentation. The constructor only stores
 * the bean, the flags, the defaults and the executors. createPresentation later passes them,
 * together with this component's own close command, to a new TelnetConnectionPresentation. The
 * enabled value goes to the superclass and does not reach the presentation.
 */
package com.meldavex.rx.xmanager.present.client;

import com.meldavex.rx.bind.presentation.component.AbstractDialogComponent;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.client.ApplicationCommandList;
import com.meldavex.rx.xmanager.model.client.LoginCommandList;
import com.meldavex.rx.xmanager.model.client.TelnetConnectionSettings;
import com.meldavex.rx.xmanager.model.prefs.ClientPanePreferences;

public class TelnetConnectionDialogComponent extends AbstractDialogComponent<TelnetConnectionPresentation> {

    private final TaskExecutors executors;
    private final Bean<TelnetConnectionSettings> bean;
    private final Value<Boolean> editable;
    private final Bean<ApplicationCommandList> appCommandList;
    private final Bean<ClientPanePreferences> preferences;
    private final Value<String> defaultXAuthCommand;
    private final Value<LoginCommandList> defaultLoginCommandList;

    public TelnetConnectionDialogComponent(TaskExecutors executors, Bean<TelnetConnectionSettings> bean,
                                           Value<Boolean> editable, Bean<ApplicationCommandList> appCommandList,
                                           Bean<ClientPanePreferences> preferences, Value<String> defaultXAuthCommand,
                                           Value<LoginCommandList> defaultLoginCommandList,
                                           Value<Boolean> enabled) {
        // Only the enabled flag is handed to AbstractDialogComponent. Every other argument is kept
        // for createPresentation.
        super(enabled);

        this.executors = executors;
        this.bean = bean;
        this.editable = editable;
        this.appCommandList = appCommandList;
        this.preferences = preferences;
        this.defaultXAuthCommand = defaultXAuthCommand;
        this.defaultLoginCommandList = defaultLoginCommandList;
    }

    @Override
    protected TelnetConnectionPresentation createPresentation() {
        return new TelnetConnectionPresentation(executors, bean, editable, appCommandList, preferences,
                defaultXAuthCommand, defaultLoginCommandList, getCloseCommand());
    }

}
