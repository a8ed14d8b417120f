/*
 * Base for GLX requests addressed to a screen number. It copies the screen from the raw request at
 * construction. Subclasses call validateScreen to check that number against the server's screen
 * count.
 */
package com.meldavex.rx.xserver.extensions.GLX.request;

import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXScreenRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.NotNull;

abstract public class GLXScreenRequest<E extends RawGLXScreenRequest> extends ExtensionRequest<GLXOpCode, E> {
    private final int screen;

    public GLXScreenRequest(Client client, @NotNull E raw) {
        super(client, raw);
        // The screen number is captured once, so getScreen returns it without touching the raw
        // request again.
        this.screen = raw.screen;
    }

    protected GLXScreenRequest(Client client, OpCode opcode, GLXOpCode minorOpcode, @NotNull E raw) {
        super(client, opcode, minorOpcode, raw);
        this.screen = raw.screen;
    }

    public int getScreen() {
        return screen;
    }

    /**
     * Accepts 0 up to one less than the screen count; with 2 screens, screen 2 or -1 raises
     * BadValue carrying the bad number.
     */
    protected void validateScreen()
            throws ErrorException {
        if ((raw.screen < 0)
                || (raw.screen >= client.getXserver().getGlobals().getScreenManager().getNumScreens())) {
            throw new ErrorException("Bad screen", ErrorCode.BadValue, raw.screen);
        }

    }

}
