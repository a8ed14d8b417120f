/*
 * Presents a trace-session prompt: a file name field, the session name and remote flag taken from
 * the prompt, and a trace command that confirms the prompt. A static factory holds the tracing
 * preferences so the prompt framework can build one presentation per prompt, passing in its
 * executors. The file name field is bound to the prompt's FILENAME and, through a JGoodies
 * PropertyConnector, to the preferences' TRACE_FILENAME.
 */
package com.meldavex.rx.xmanager.present.session;

import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.TextField;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.prompt.PromptPresentationFactory;
import com.meldavex.rx.bind.presentation.prompt.UserPromptPresentation;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.prefs.TracingPreferences;
import com.meldavex.rx.xmanager.model.session.TraceSessionPrompt;
import com.jgoodies.binding.beans.PropertyConnector;

public class TraceSessionPresentation extends UserPromptPresentation<TraceSessionPrompt> {
    private final Bean<TracingPreferences> preferences;
    private final TextField filenameField;
    private final Value<String> sessionName;
    private final Value<Boolean> remoteSession;
    private final Command<Void> traceSessionCommand;

    public static PromptPresentationFactory<TraceSessionPrompt> getFactory(final Bean<TracingPreferences> preferences) {
        return new Factory(preferences);
    }

    /**
     * The factory captures one preferences bean and gives it to every presentation it creates.
     */
    private static class Factory implements PromptPresentationFactory<TraceSessionPrompt> {
        private final Bean<TracingPreferences> preferences;

        private Factory(final Bean<TracingPreferences> preferences) {
            this.preferences = preferences;
        }

        public UserPromptPresentation<TraceSessionPrompt> create(final TaskExecutors executors,
                                                                 final TraceSessionPrompt sessionPrompt) {
            return new TraceSessionPresentation(executors, sessionPrompt, preferences);
        }
    }

    public TraceSessionPresentation(final TaskExecutors executors, final TraceSessionPrompt prompt,
                                    final Bean<TracingPreferences> preferences) {
        super(executors, prompt);
        this.preferences = preferences;
        // The prompt field is set by the superclass constructor, so this must come after super.
        filenameField = TextField.create(this.prompt.getMutableProperty(TraceSessionPrompt.FILENAME));
        // The connector keeps the field's "value" in step with TRACE_FILENAME on the preferences
        // object held at construction. updateProperty2 first copies the saved file name into the
        // field, which then flows into the prompt's FILENAME.
        PropertyConnector.connect(preferences.getValue(), TracingPreferences.TRACE_FILENAME.getName(), filenameField,
                "value").updateProperty2();

        remoteSession = this.prompt.getMutableProperty(TraceSessionPrompt.REMOTE_SESSION);
        // Tracing can start only once a non-empty file name is entered.
        traceSessionCommand = new TraceSessionCommand(Expression.isNotEmptyString(filenameField));
        sessionName = this.prompt.getProperty(TraceSessionPrompt.SESSION_NAME);
    }

    public TextField getFilenameField() {
        return filenameField;
    }

    public Value<String> getSessionName() {
        return sessionName;
    }

    public Command<Void> getTraceSessionCommand() {
        return traceSessionCommand;
    }

    public Value<Boolean> getRemoteSession() {
        return remoteSession;
    }

    public Bean<TracingPreferences> getPreferences() {
        return preferences;
    }

    private class TraceSessionCommand extends AbstractVoidCommand {
        private TraceSessionCommand(final Value<Boolean> enabled) {
            super(enabled);
        }

        /**
         * Tracing runs through the prompt's OK command, so it confirms the prompt as well.
         */
        protected void executeImpl() {
            getOkCommand().execute();
        }
    }
}
