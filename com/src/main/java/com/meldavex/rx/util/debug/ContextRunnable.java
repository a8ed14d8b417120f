package com.meldavex.rx.util.debug;

/**
 * Base class for runnable's that grab a context (call stack) info on construction
 * This enables us to know where something was kicked off that is later exec'ed in a separate thread.
 */
public abstract class ContextRunnable implements Runnable {
    private final ContextInfoForDebug context;
    protected ContextRunnable()
    {
        context = new ContextInfoForDebug(ContextInfo.currentContextInfo.get());
    }

    public ContextInfoForDebug getContext()
    {
        return this.context;
    }

    final public void run() {
        // Publishes this context on the running thread, so work submitted from runImpl records it
        // as its parent.
        ContextInfo.currentContextInfo.set(this.context);
        runImpl();
    }

    protected abstract void runImpl();

}
