package com.meldavex.rx.xmanager.model.client;

import com.meldavex.rx.bind.model.prompt.PromptResult;
import com.meldavex.rx.bind.model.prompt.UserPrompt;

/**
 * Notify the user that additional extensions are required by the server to properly communicate
 */
public class AdditionalExtensionsRequiredPrompt extends UserPrompt
{

    public AdditionalExtensionsRequiredPrompt()
    {
        // The user can answer only OK or Cancel.
        super(new PromptResult[]{PromptResult.OK, PromptResult.CANCEL});
    }
}
