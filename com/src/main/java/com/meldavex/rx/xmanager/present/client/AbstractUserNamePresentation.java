/*
 * Binds a user-name prompt's properties to three view components: text fields for host and user,
 * and a label for the client name. Each text field gets the prompt's matching mutable property,
 * the constant Expression.TRUE and the prompt's HOST_EDITABLE or USER_EDITABLE flag.
 */
package com.meldavex.rx.xmanager.present.client;

import com.meldavex.rx.bind.presentation.component.TextField;
import com.meldavex.rx.bind.presentation.component.TextLabel;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.prompt.UserPromptPresentation;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.client.UserNamePrompt;

public class AbstractUserNamePresentation<PromptType extends UserNamePrompt> extends UserPromptPresentation<PromptType>
{
    private final TextField hostField;
    private final TextField userField;
    private final TextLabel clientNameLabel;

    public AbstractUserNamePresentation(final TaskExecutors executors, final PromptType prompt)
    {
        super(executors, prompt);
        // this.prompt is set by the superclass constructor, so these lines must run after super.
        hostField = TextField.create(this.prompt.<String>getMutableProperty(UserNamePrompt.HOST), Expression.TRUE, this.prompt.<Boolean>getProperty(UserNamePrompt.HOST_EDITABLE));
        userField = TextField.create(this.prompt.<String>getMutableProperty(UserNamePrompt.USER), Expression.TRUE, this.prompt.<Boolean>getProperty(UserNamePrompt.USER_EDITABLE));
        clientNameLabel = TextLabel.create(this.prompt.<String>getProperty(UserNamePrompt.CLIENT_NAME), Expression.TRUE);
    }

    public TextField getHostField()
    {
        return hostField;
    }

    public TextField getUserField()
    {
        return userField;
    }

    public TextLabel getClientNameLabel()
    {
        return clientNameLabel;
    }
}
