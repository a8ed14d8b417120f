package com.meldavex.rx.util.debug;

//Helper for use in asserts that should only execute in the first thread invoked.
public interface AssertThread {
    //returns true on the first thread it's invoked in. There is undefined behavior for
    //concurrently running requests from multiple threads.
    boolean isFirstThread();
}
