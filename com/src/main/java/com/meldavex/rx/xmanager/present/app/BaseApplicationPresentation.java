/*
 * Holds the application model and the UserPromptManager a presentation is built around, both fixed
 * at construction and exposed through getters. The type parameter lets subclasses get their own
 * model type back without casts.
 */
package com.meldavex.rx.xmanager.present.app;

import com.meldavex.rx.bind.presentation.prompt.UserPromptManager;
import com.meldavex.rx.xmanager.model.app.BaseApplicationModel;

public class BaseApplicationPresentation<ApplicationModelType extends BaseApplicationModel> {

    private final ApplicationModelType model;
    private final UserPromptManager userPromptManager;

    public BaseApplicationPresentation (ApplicationModelType model, UserPromptManager userPromptManager) {
        this.model = model;
        this.userPromptManager = userPromptManager;
    }

    public ApplicationModelType getModel () {
        return this.model;
    }

    public UserPromptManager getUserPromptManager () {
        return this.userPromptManager;
    }
}
