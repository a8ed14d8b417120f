/*
 * Drives a change-password prompt for a host. Labels show the host and user, the first password
 * field is bound to the prompt's NEW_PASSWORD property, and the confirmation field is bound to a
 * holder owned by this presentation. OK and Cancel are replaced by commands that clear the
 * confirmation holder before completing the prompt. OK completes only when both entries match;
 * otherwise it shows a passwords-do-not-match message and leaves the prompt unanswered.
 */
package com.meldavex.rx.xmanager.present.client;

import com.meldavex.rx.bind.model.prompt.MessagePrompt;
import com.meldavex.rx.bind.model.prompt.PromptResult;
import com.meldavex.rx.bind.model.prompt.UserPrompt;
import com.meldavex.rx.bind.presentation.component.PasswordField;
import com.meldavex.rx.bind.presentation.component.TextLabel;
import com.meldavex.rx.bind.presentation.prompt.PromptPresentationFactory;
import com.meldavex.rx.bind.presentation.prompt.UserPromptPresentation;
import com.meldavex.rx.bind.presentation.value.PasswordHolder;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.messages.domain.PasswordsDoNotMatchError;
import com.meldavex.rx.xmanager.model.client.ChangeHostPasswordPrompt;

public class ChangeHostPasswordPresentation extends UserPromptPresentation<ChangeHostPasswordPrompt>
{
    private static final Factory factory = new Factory();

    public static PromptPresentationFactory<ChangeHostPasswordPrompt> getFactory()
    {
        return factory;
    }

    private static class Factory implements PromptPresentationFactory<ChangeHostPasswordPrompt>
    {
        public UserPromptPresentation<ChangeHostPasswordPrompt> create(final TaskExecutors executors,
                                                                       final ChangeHostPasswordPrompt prompt)
        {
            return new ChangeHostPasswordPresentation(executors, prompt);
        }
    }

    private final TextLabel hostField;
    private final TextLabel userField;
    private final PasswordField password1Field;

    /**
     * The confirmation is never written to the prompt; it lives only in this holder and is cleared
     * on a matched OK or on Cancel.
     */
    private final PasswordHolder password2 = PasswordHolder.create();
    private final PasswordField password2Field;

    public ChangeHostPasswordPresentation(final TaskExecutors executors, final ChangeHostPasswordPrompt prompt)
    {
        super(executors, prompt);
        hostField = TextLabel.create(this.prompt.<String>getProperty(ChangeHostPasswordPrompt.HOST));
        userField = TextLabel.create(this.prompt.<String>getProperty(ChangeHostPasswordPrompt.USER));
        password1Field = PasswordField.create(this.prompt.getPasswordProperty(ChangeHostPasswordPrompt.NEW_PASSWORD));
        password2Field = PasswordField.create(password2);

        setOkCommand(new OkCommand(prompt));
        setCancelCommand(new CancelCommand(prompt));
    }

    public TextLabel getHostField()
    {
        return hostField;
    }

    public TextLabel getUserField()
    {
        return userField;
    }

    public PasswordField getPassword1Field()
    {
        return password1Field;
    }

    public PasswordField getPassword2Field()
    {
        return password2Field;
    }

    private class OkCommand extends ResultCommand
    {
        private OkCommand(final UserPrompt prompt)
        {
            super(prompt, PromptResult.OK);
        }

        @Override
        protected void executeImpl()
        {
            // Both values are read from the fields when the command runs, so they reflect the
            // latest input.
            final CharSequence password1 = password1Field.getValue();
            final CharSequence password2 = password2Field.getValue();

            // On a match the confirmation holder is cleared before the base command reports OK; on
            // a mismatch nothing is cleared and the prompt stays unanswered, so the user can try
            // again.
            if (password1.equals(password2))
            {
                // Qualified with the outer class because the local variable password2 shadows the
                // field here.
                ChangeHostPasswordPresentation.this.password2.clear();
                super.executeImpl();
            }
            else
            {
                getUserPromptManager().prompt(new MessagePrompt(new PasswordsDoNotMatchError()));
            }
        }
    }

    private class CancelCommand extends ResultCommand
    {
        private CancelCommand(final UserPrompt prompt)
        {
            super(prompt, PromptResult.CANCEL);
        }

        @Override
        protected void executeImpl()
        {
            // No local shadows the field here, so this clears the confirmation holder before the
            // prompt is cancelled.
            password2.clear();
            super.executeImpl();
        }
    }
}
