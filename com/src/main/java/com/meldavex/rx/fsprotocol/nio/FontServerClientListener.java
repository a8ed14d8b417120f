/*
 * Callback that a FontServerClient fires once its connection has shut down.
 */
package com.meldavex.rx.fsprotocol.nio;

public interface FontServerClientListener {

    public void closed();
}
