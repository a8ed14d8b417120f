/*
 * Non-instantiable holder of two static configure overloads, one taking a prompt manager and
 * preferences bean, the other a modal prompt handler; both bodies are empty, so calls change
 * nothing.
 */
package com.meldavex.rx.javatuner.present;

import com.meldavex.rx.bind.presentation.prompt.UserPromptManager;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.view.prompt.ModalPromptHandler;
import com.meldavex.rx.javatuner.model.JavaTunerPreferences;

public class JavaTunerPrompts {
    private JavaTunerPrompts() {
    }

    public static void configure(UserPromptManager userPromptManager, Bean<JavaTunerPreferences> preferences) {
    }

    public static void configure(ModalPromptHandler handler) {
    }
}
