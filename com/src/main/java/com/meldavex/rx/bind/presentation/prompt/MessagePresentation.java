/*
 * Wraps a MessagePrompt in a presentation that exposes its message, title, choice, type and result
 * as bindable values, all read from the prompt bean that the superclass holds. The message becomes
 * a TextField over the mutable MESSAGE property. Title and result are mutable values, while choice
 * and type are read-only. A shared static factory lets a prompt manager build one presentation per
 * prompt.
 */
package com.meldavex.rx.bind.presentation.prompt;

import com.meldavex.rx.bind.model.prompt.MessagePrompt;
import com.meldavex.rx.bind.model.prompt.PromptResult;
import com.meldavex.rx.bind.presentation.component.TextField;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;

/**
 * Binds components to the properties of a MessagePrompt model object
 */
public class MessagePresentation extends UserPromptPresentation<MessagePrompt> {

    /**
     * A single stateless factory serves every caller, because create keeps no state of its own.
     */
    private static final Factory factory = new Factory();

    private final TextField message;
    private final MutableValue<String> title;
    private final Value<MessagePrompt.Choice> choice;
    private final Value<MessagePrompt.Type> type;
    private final MutableValue<PromptResult> result;

    public static PromptPresentationFactory<MessagePrompt> getFactory() {
        return factory;
    }

    private static class Factory implements PromptPresentationFactory<MessagePrompt> {
        public UserPromptPresentation<MessagePrompt> create(TaskExecutors executors, MessagePrompt prompt) {
            return new MessagePresentation(executors, prompt);
        }
    }

    public MessagePresentation(TaskExecutors interactionExecutors, MessagePrompt prompt) {
        super(interactionExecutors, prompt);

        // this.prompt is the bean set up by the superclass constructor, so these lookups must come
        // after the super call.
        this.message = TextField.create(this.prompt.getMutableProperty(MessagePrompt.MESSAGE));
        this.title = this.prompt.getMutableProperty(MessagePrompt.TITLE);

        this.choice = this.prompt.getProperty(MessagePrompt.CHOICE);
        this.type = this.prompt.getProperty(MessagePrompt.TYPE);

        this.result = this.prompt.getMutableProperty(MessagePrompt.RESULT);
    }

    public TextField getMessage() {
        return message;
    }

    public MutableValue<String> getTitle() {
        return title;
    }

    public Value<MessagePrompt.Choice> getChoice() {
        return choice;
    }

    public Value<MessagePrompt.Type> getType() {
        return type;
    }

    public MutableValue<PromptResult> getResult() {
        return result;
    }

    @Override
    public String toString() {
        // Reads live values, so the text shows the prompt's current type and message. A subclass
        // prints its own simple name here.
        return getClass().getSimpleName() + " [" + this.type.getValue() + ": " + message.getValue() + "]";
    }
}
