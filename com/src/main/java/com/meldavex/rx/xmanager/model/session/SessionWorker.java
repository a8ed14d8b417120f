/*
 * Abstract background task tied to one session definition and one session instance. Its run method
 * calls the subclass's runImpl and then blocks until the editor's synchronize future completes. A
 * synchronization failure is either rethrown as an RXException or only logged, depending on
 * isEditorSynchronizeCritical.
 */
package com.meldavex.rx.xmanager.model.session;

import com.meldavex.rx.bind.task.BackgroundRunnable;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.xmanager.model.domain.AWTBeanEditor;

import java.util.UUID;
import java.util.concurrent.ExecutionException;

public abstract class SessionWorker extends BackgroundRunnable implements XSessionTask
{
    /**
     * Supplies the executors the task runs on and the synchronization awaited after runImpl.
     */
    private final AWTBeanEditor editor;
    private final UUID definitionId;
    private final UUID instanceId;

    protected SessionWorker(final String name, final AWTBeanEditor editor, final UUID definitionId, final UUID instanceId)
    {
        // Shorthand for a task that is not hidden.
        this(name, false, editor, definitionId, instanceId);
    }

    protected SessionWorker(final String name, final boolean hidden, final AWTBeanEditor editor, final UUID definitionId, final UUID instanceId)
    {
        super(name, editor.getExecutors(), hidden);
        this.editor = editor;
        this.definitionId = definitionId;
        this.instanceId = instanceId;
    }

    @Override
    public final UUID getSessionDefinitionId()
    {
        return this.definitionId;
    }

    @Override
    public final UUID getSessionInstanceId()
    {
        return this.instanceId;
    }

    /**
     * Subclasses return false so that a failed synchronization is logged instead of failing the
     * task.
     */
    protected boolean isEditorSynchronizeCritical()
    {
        return true;
    }

    @Override
    protected final void run() throws RXException, InterruptedException
    {
        // Synchronization runs only after runImpl returns normally; if runImpl throws, the
        // exception propagates and no synchronization happens.
        runImpl();

        try
        {
            // Blocks until synchronization finishes; an interruption while waiting propagates as
            // InterruptedException.
            editor.synchronize().get();
        }
        catch (ExecutionException e)
        {
            if (isEditorSynchronizeCritical())
            {
                // Unwraps the ExecutionException into an RXException through the shared helper, so
                // callers see one exception type.
                RXException.throwRXException(e);
            }
            else
            {
                logger.warn("Failed to synchronize with the domain repository");
            }
        }
    }

    protected abstract void runImpl() throws RXException, InterruptedException;
}
