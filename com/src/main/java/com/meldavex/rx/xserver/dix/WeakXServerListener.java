package com.meldavex.rx.xserver.dix;

import com.meldavex.rx.bind.model.WeakListener;

/**
 * A wrapper which holds an XServerListener weakly and forwards server events to it.
 */
public class WeakXServerListener extends WeakListener<XServerListener> implements XServerListener {

    private final XServer server;

    /** Creates a weak wrapper for the listener and registers it on the given server. */
    public static WeakXServerListener add(XServer server, XServerListener listener) {
        return new WeakXServerListener(server, listener);
    }

    /** Listeners are weakly referenced.
     * The listener will be registered at creation. */
    public WeakXServerListener(XServer server, XServerListener listener) {
        super(listener);
        this.server = server;
        // Registration happens in the constructor, so add needs no further step and the server
        // holds the wrapper from creation.
        register();
    }

    @Override
    public void serverClosing(XServerNotification evt) {

        // Once the wrapped listener is gone, the next event unregisters this wrapper from the
        // server instead of forwarding it.
        XServerListener realListener = get();
        if (realListener != null) {
            realListener.serverClosing(evt);
        } else {
            unregister();
        }
    }

    @Override
    protected void registerImpl() {
        server.addServerListener(this);
    }

    @Override
    protected void unregisterImpl() {
        server.removeServerListener(this);
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append(XServerListener.class.getSimpleName());
        buffer.append(" on ");
        buffer.append(server);
        return buffer.toString();
    }

}
