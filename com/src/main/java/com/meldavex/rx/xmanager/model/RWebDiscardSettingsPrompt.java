/*
 * An OK/Cancel prompt with no fields of its own, so the chosen result is all it carries.
 */
package com.meldavex.rx.xmanager.model;

import com.meldavex.rx.bind.model.prompt.PromptResult;
import com.meldavex.rx.bind.model.prompt.UserPrompt;

/**
 * Prompt for discarding RWeb settings
 *
 */
public class RWebDiscardSettingsPrompt extends UserPrompt {

    public RWebDiscardSettingsPrompt() {
        super(new PromptResult[] {PromptResult.OK, PromptResult.CANCEL});
    }
}
