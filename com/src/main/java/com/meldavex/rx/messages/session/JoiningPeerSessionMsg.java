/*
 * Progress message rather than an error: it extends RXMsg and passes the key
 * MSG_JoiningPeerSession with the session URL as its only parameter.
 */
package com.meldavex.rx.messages.session;

import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.NotNull;

/**
 * Progress text while joining a peer session.
 */
public class JoiningPeerSessionMsg extends RXMsg {
    @NotNull
    private static final String KEY = "MSG_JoiningPeerSession";

    @NotNull private final String url;

    public JoiningPeerSessionMsg(@NotNull final String url) {
        this.url = url;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        return new Object[]{url};
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final JoiningPeerSessionMsg that = (JoiningPeerSessionMsg) o;

        // Messages for the same URL compare equal when the base class agrees.
        return url.equals(that.url);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Built like equals: 31 times the base hash plus the URL hash.
        result = 31 * result + url.hashCode();
        return result;
    }
}
