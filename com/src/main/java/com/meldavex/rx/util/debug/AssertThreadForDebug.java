package com.meldavex.rx.util.debug;

//Implementation for debug scenarios.
public class AssertThreadForDebug implements AssertThread {
    private Thread firstThread = null;

    //returns true on the first thread it's invoked in. There is undefined behavior for
    //concurrently running requests from multiple threads.
    @Override
    public boolean isFirstThread() {
        Thread theThread = Thread.currentThread();
        // The lock makes the first claim atomic, so two threads racing on the first call cannot
        // both see a null owner.
        synchronized (this)
        {
            if (firstThread == null)
            {
                firstThread = theThread;
            }
            return (firstThread == theThread);
        }

    }
}
