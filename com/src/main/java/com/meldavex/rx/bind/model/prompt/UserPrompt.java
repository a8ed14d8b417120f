package com.meldavex.rx.bind.model.prompt;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.task.ForegroundExecutor;
import com.meldavex.rx.bind.task.InfallibleForegroundRunnable;
import com.meldavex.rx.util.SkipPropertyCheck;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base class for a user prompt. A user prompt is a bean whose result can be set once;
 * callers waiting on the prompt are blocked until a result is set.
 */
public abstract class UserPrompt extends AbstractBean {

    @SkipPropertyCheck(checkField = true, checkGetter = true, checkSetter = false)
    public static final Property<UserPrompt, PromptResult> RESULT = Property.get(UserPrompt.class, PromptResult.class, "result");

    private final List<PromptResult> validResults = new ArrayList<PromptResult>();
    /**
     * Set at most once, and always while holding this object's monitor.
     */
    private volatile PromptResult result;

    /**
     * Create a new user prompt with the given valid results.
     * @param validResults The valid results associated with this user prompt.
     */
    protected UserPrompt(final PromptResult... validResults) {
        // The elements are copied, so later changes to the caller's array do not affect this
        // prompt.
        Collections.addAll(this.validResults, validResults);
    }

    /**
     * Gets the title for the prompt's dialog.
     * @return The title, or null when the dialog uses its own.
     */
    public String getTitle() {
        return null;
    }

    /**
     * Wipes any sensitive data (passwords, PINs) the prompt holds, once its values have been copied out. The base
     * prompt holds none.
     */
    public void clear() {
    }

    /**
     * Get a list of valid results associated with this prompt.
     * @return A list of valid results associated with this user prompt (never null).
     */
    public List<PromptResult> getValidResults() {
        return validResults;
    }

    /**
     * Get the user's actual choice.
     * @return The user's actual choice, or null if the user hasn't chosen yet.
     */
    public final synchronized PromptResult getResult() {
        return result;
    }

    /**
     * Block until the user result has been set.
     * @param foregroundExecutor The foreground thread executor used to set the INTERRUPTED result (if interrupted).
     */
    public void awaitResult(final ForegroundExecutor foregroundExecutor) {
        try {
            synchronized (this) {
                // Loops rather than waiting once, so a spurious wakeup before a result is set goes
                // back to waiting.
                while (result == null) {
                    wait();
                }
            }
        }
        catch (InterruptedException e) {
            // Interrupted while waiting: on the foreground thread, mark the prompt as interrupted
            // unless a result was set in the meantime.
            foregroundExecutor.invokeAndWait(new InfallibleForegroundRunnable() {
                @Override
                protected void run() {
                    // Rechecked under the lock because a result may have arrived between the
                    // interrupt and this runnable, and setResult would otherwise throw
                    // IllegalStateException.
                    synchronized (UserPrompt.this) {
                        if (UserPrompt.this.result == null) {
                            setResult(PromptResult.INTERRUPTED);
                        }
                    }
                }
            });
        }
    }

    /**
     * Register the user's actual choice.
     * This method is intended be called by the component that provides the user prompt's answer back to the
     * waiting caller.
     * @param result The user's actual choice. This must be listed within the valid results.
     * @throws IllegalStateException If result was already set.
     * @throws IllegalArgumentException If provided result isn't in the list of valid results (or CLOSED or INTERRUPTED).
     */
    public final void setResult(final PromptResult result) throws IllegalStateException, IllegalArgumentException {
        synchronized (this) {
            // setting the result and waking up waiting threads (awaitResult) in one place.
            if (this.result != null) {
                throw new IllegalStateException("Result already set!");
            }
            // CLOSED and INTERRUPTED are accepted for every prompt, whatever its valid results. A
            // null result fails this check and throws IllegalArgumentException.
            if (!validResults.contains(result) && result != PromptResult.CLOSED && result != PromptResult.INTERRUPTED) {
                throw new IllegalArgumentException("Invalid result for prompt: " + result);
            }
            this.result = result;
            notifyAll();
        }
        // Fired after the lock is released, so listeners run without holding this prompt's
        // monitor. The old value is always null because a result can be set only once.
        firePropertyChange(RESULT, null, result);
    }

    /**
     * Return a simple description of the user prompt. For debugging only.
     * @return A simple description of the user prompt.
     */
    public String describe() {
        return getClass().getSimpleName() + " [" + toString() + ']';
    }
}
