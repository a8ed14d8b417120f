/*
 * Command that shuts the application model down through its UserPromptManager. It is enabled only
 * while the model's STATE equals RUNNING.
 */
package com.meldavex.rx.xmanager.present.app;

import com.meldavex.rx.bind.presentation.command.AbstractCommand;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManager;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.app.BaseApplicationModel;

public class ExitCommand extends AbstractCommand<Void> {
    private final BaseApplicationModel model;
    private final UserPromptManager userPromptManager;

    /**
     * Builds the enablement expression handed to AbstractCommand by comparing the model's STATE
     * property with the constant RUNNING.
     */
    private static Value<Boolean> isEnabled (BaseApplicationModel model) {
        Value<BaseApplicationModel.State> state = BeanHolder.create(model).getProperty(BaseApplicationModel.STATE);

        return Expression.equal(state, Expression.constant(BaseApplicationModel.State.RUNNING));
    }

    public ExitCommand (BaseApplicationModel model, UserPromptManager userPromptManager) {
        super(isEnabled(model));

        this.model = model;
        this.userPromptManager = userPromptManager;
    }

    @Override
    public Void execute () {
        // Re-checks enablement at execute time, so a call made after the state has left RUNNING
        // does nothing and returns null.
        if (isEnabled()) {
            model.shutdown(userPromptManager);
        }

        return null;
    }
}
