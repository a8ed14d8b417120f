/*
 * Presents a join-peer prompt as a single text field bound to the prompt's connection URL, with an
 * OK command enabled only while that URL is non-empty. A shared, stateless factory builds one
 * presentation per prompt for the prompt framework.
 */
package com.meldavex.rx.xmanager.present.session;

import com.meldavex.rx.bind.model.prompt.PromptResult;
import com.meldavex.rx.bind.presentation.component.TextField;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.prompt.PromptPresentationFactory;
import com.meldavex.rx.bind.presentation.prompt.UserPromptPresentation;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.session.JoinPeerSessionPrompt;

public class JoinPeerPresentation extends UserPromptPresentation<JoinPeerSessionPrompt>
{
    /**
     * One factory instance serves every caller, since it holds no state.
     */
    private static final Factory factory = new Factory();

    public static PromptPresentationFactory<JoinPeerSessionPrompt> getFactory()
    {
        return factory;
    }

    private static class Factory implements PromptPresentationFactory<JoinPeerSessionPrompt>
    {
        @Override
        public UserPromptPresentation<JoinPeerSessionPrompt> create(TaskExecutors executors,
                JoinPeerSessionPrompt prompt)
        {
            return new JoinPeerPresentation(executors, prompt);
        }
    }


    private final TextField connectionUrlField;

    public JoinPeerPresentation(TaskExecutors executors, JoinPeerSessionPrompt prompt)
    {
        super(executors, prompt);

        // this.prompt is the prompt stored by the superclass constructor, so that call must come
        // first. The text field edits the same mutable property the OK expression watches.
        MutableValue<String> url = this.prompt.getMutableProperty(JoinPeerSessionPrompt.CONNECTION_URL);
        connectionUrlField = TextField.create(url);
        // OK produces PromptResult.OK through a ResultCommand gated by the non-empty check on the
        // URL.
        setOkCommand(new ResultCommand(prompt, PromptResult.OK,
                Expression.isNotEmptyString(url)));
    }

    public TextField getConnectionUrlField() { return connectionUrlField; }
}
