/*
 * Callbacks for a dialog presentation that is opened, reopened while already open, or closed.
 */
package com.meldavex.rx.bind.presentation.component;

import java.util.EventListener;

public interface DialogComponentListener<Type> extends EventListener {
    void opened(Type value);
    void reopened(Type value);
    void closed(Type value);
}
