package com.meldavex.rx.bind.model.prompt;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.Nullable;

/**
 * A user prompt for displaying a simple message to the user.
 */
public class MessagePrompt extends UserPrompt {

    /**
     * Keys for the bean properties. The setters fire TITLE and MESSAGE, while type and choice are
     * fixed at construction and have no setters.
     */
    public static final Property<MessagePrompt, String> TITLE = Property.get(MessagePrompt.class, String.class, "title");
    public static final Property<MessagePrompt, String> MESSAGE = Property.get(MessagePrompt.class, String.class, "message");
    public static final Property<MessagePrompt, Choice> CHOICE = Property.get(MessagePrompt.class, Choice.class, "choice");
    public static final Property<MessagePrompt, Type> TYPE = Property.get(MessagePrompt.class, Type.class, "type");

    /**
     * Type codes for a simple message prompt.
     */
    public enum Type {
        /**
         * An informational message.
         */
        INFO,
        /**
         * A warning message.
         */
        WARN,
        /**
         * An error message.
         */
        ERROR
    }

    /**
     * Available choices for the message dialog.
     */
    public enum Choice {
        /**
         * Message has a single OK button.
         */
        OK(new PromptResult[]{PromptResult.OK}),
        /**
         * Message choices are OK and Cancel.
         */
        OK_CANCEL(new PromptResult[]{PromptResult.OK, PromptResult.CANCEL}),
        /**
         * Message choices are Yes or No.
         */
        YES_NO(new PromptResult[]{PromptResult.YES, PromptResult.NO}),
        /**
         * Message choices are Yes, No, or Cancel.
         */
        YES_NO_CANCEL(new PromptResult[]{PromptResult.YES, PromptResult.NO, PromptResult.CANCEL});

        /**
         * Each constant's results become the prompt's accepted answers. UserPrompt copies them
         * into its own list rather than keeping this array.
         */
        private final PromptResult[] validResults;

        Choice(final PromptResult[] validResults) {
            this.validResults = validResults;
        }

        /**
         * Get a list of valid prompt results for the particular message choice.
         * @return A list of valid prompt results for the particular message choice.
         */
        public PromptResult[] getValidResults() {
            return validResults;
        }
    }

    private String title;
    private String message;
    private final Choice choice;
    private final Type type;

    /**
     * Create a new MessagePrompt from a title string.
     * @param title The title of the message (may be null).
     * @param message The message text (must not be null).
     * @param type The type of the message (one of Error, Warning or Information; must not be null).
     * @param choice The valid choices for the message (must not be null).
     */
    public MessagePrompt(@Nullable final String title, final String message, final Type type, final Choice choice) {
        // choice is read before any field is set, so a null choice fails here with a
        // NullPointerException. Example: Choice.YES_NO accepts YES and NO, plus CLOSED and
        // INTERRUPTED, which UserPrompt always allows.
        super(choice.getValidResults());
        this.title = title;
        this.message = message;
        this.type = type;
        this.choice = choice;
    }

    /**
     * Create a new MessagePrompt from an RXT message.
     * @param msg The RXT message whose text is shown.
     * @param type The type of the message (one of Error, Warning or Information; must not be null).
     * @param choice The valid choices for the message (must not be null).
     */
    public MessagePrompt(final RXMsg msg, final Type type, final Choice choice) {
        // The title is left null; only the message text of msg is used.
        this(null, msg.getMessage(), type, choice);
    }

    /**
     * Create a new MessagePrompt from an RXError; always uses Type.ERROR, Choice.OK and the error's message text.
     * @param error The error to formulate into a message.
     */
    public MessagePrompt(final RXError error) {
        this(null, error.getMessage(), Type.ERROR, Choice.OK);
    }

    /**
     * Gets the title for the message dialog.
     * @return The title for the message dialog (may be null).
     */
    public final String getTitle() {
        return title;
    }

    /**
     * Sets the title for the message dialog.
     * @param title The title for the message dialog (may be null).
     */
    public final void setTitle(final String title) {
        // Fires only on an actual change and passes the previous title as the old value.
        if (!equals(this.title, title)) {
            final String temp = this.title;
            this.title = title;
            firePropertyChange(TITLE, temp, this.title);
        }
    }

    /**
     * Get the text of the message to display to the user.
     * @return The text of the message to display to the user (not null).
     */
    public final String getMessage() {
        return message;
    }

    /**
     * Set the text of the message to display to the user.
     * @param message The text of the message to display to the user (must not be null).
     */
    public final void setMessage(final String message) {
        // As with setTitle, an unchanged message fires no event.
        if (!equals(this.message, message)) {
            final String temp = this.message;
            this.message = message;
            firePropertyChange(MESSAGE, temp, this.message);
        }
    }

    /**
     * Get the type of message to display.
     * @return The type of message to display (never null).
     */
    public final Type getType() {
        return type;
    }

    /**
     * Get the valid choices for the message.
     * @return The valid choices for the message (never null).
     */
    public final Choice getChoice() {
        return choice;
    }

    @Override
    public String toString() {
        // A null title or message is printed as "null".
        return String.format("Title: %s, Message: %s, Type: %s, Choice: %s", title, message, type, choice);
    }
}
