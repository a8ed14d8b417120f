/*
 * Callback that Server invokes through closed(), on its executor, after the server has been
 * closed.
 */
package com.meldavex.rx.nio;

public interface ServerListener
{
    @SuppressWarnings("EmptyMethod")
    void closed();
}
