/*
 * Registers the prompt factories for choosing a trace file and a trace settings folder. The first
 * configure maps prompt types on a UserPromptManager to presentation factories. The second maps
 * the trace file chooser presentation on a ModalPromptHandler to its view factory.
 */
package com.meldavex.rx.replay.aversion3.present;

import com.meldavex.rx.bind.presentation.prompt.UserPromptManager;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.view.prompt.ModalPromptHandler;
import com.meldavex.rx.replay.aversion2.model.ReplayPreferences;
import com.meldavex.rx.replay.aversion2.model.TraceFilePrompt;
import com.meldavex.rx.replay.aversion2.present.TraceFileChooserPresentation;
import com.meldavex.rx.replay.aversion2.present.TraceSettingsFolderChooserPresentation;
import com.meldavex.rx.replay.aversion2.present.TraceSettingsFolderPrompt;
import com.meldavex.rx.replay.aversion2.view.TraceFileChooser;

/**
 * Configures the user prompts for the application.
 */
public class ReplayPrompts {
    /**
     * Only static methods are offered, so instances are not created.
     */
    private ReplayPrompts() {}

    /**
     * Configures the managed prompt factories.
     * @param userPromptManager The user prompt manager to be configured.
     * @param preferences The application model's preferences.
     */
    public static void configure(UserPromptManager userPromptManager, Bean<ReplayPreferences> preferences) {
        // The trace file chooser factory is built from the chooser preferences nested in the
        // application preferences bean.
        userPromptManager.addFactory(TraceFilePrompt.class,
                TraceFileChooserPresentation.getFactory(preferences.getBeanProperty(ReplayPreferences.TRACE_FILE_CHOOSER_PREFERENCES)));
        userPromptManager.addFactory(TraceSettingsFolderPrompt.class,
                TraceSettingsFolderChooserPresentation.getFactory());
    }

    /**
     * Only the trace file chooser presentation is mapped to a view factory in this handler; the
     * folder chooser presentation is not registered here.
     */
    public static void configure(ModalPromptHandler handler) {
        handler.addFactory(TraceFileChooserPresentation.class,
                TraceFileChooser.getFactory());

    }

}
