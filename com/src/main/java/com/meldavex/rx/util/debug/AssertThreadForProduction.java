package com.meldavex.rx.util.debug;

//Implementation for production scenarios.
public class AssertThreadForProduction implements AssertThread {
    private AssertThreadForProduction()
    {
    }
    /**
     * A single shared instance that holds no state; the private constructor keeps it the only one.
     */
    public static final AssertThread INSTANCE = new AssertThreadForProduction();

    //In prod we'll assume we're in the first thread because it or not doesn't matter
    //in the context of production (and there's a small perf hit for checking).
    @Override
    public boolean isFirstThread() {
        return true;
    }
}
