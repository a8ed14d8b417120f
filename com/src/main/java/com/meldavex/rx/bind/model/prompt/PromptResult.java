package com.meldavex.rx.bind.model.prompt;

/**
 * Possible results for a user prompt.
 * @see UserPrompt
 */
public enum PromptResult {
    /**
     * The 'OK' button was clicked, or value is otherwise affirmative.
     */
    OK,
    /**
     * The 'Cancel' button was clicked, or value is otherwise negative.
     */
    CANCEL,
    /**
     * The 'Yes' button was clicked, or value is otherwise affirmative.
     */
    YES,
    /**
     * The 'No' button was clicked, or value is otherwise negative.
     */
    NO,
    /**
     * The dialog is closed, but we aren't sure if an OK or Cancel was clicked.
     */
    CLOSED,
    /**
     * The prompt was ended because the thread waiting for it was interrupted.
     */
    INTERRUPTED
}
