package com.meldavex.rx.guiutils;

import com.meldavex.rx.util.Platform;

import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.Nullable;

/**
 * Supports safely getting any type of object on the swing thread, returning it to the calling thread
 *
 */
public abstract class SwingGetter<T> {

    @Nullable
    protected abstract T getOnSwing();

    /**
     * The AtomicReference carries the value set on the Swing thread back to the caller. The result
     * may be null.
     */
    public T get(){
        final AtomicReference<T> ref = new AtomicReference<>();
        Platform.swingInvokeAndWait(new Runnable(){
            @Override
            public void run() {
                ref.set(getOnSwing());
            }
        });
        return ref.get();
    }
}
