package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.messages.fontactivity.SetFontPathMsg;
import com.meldavex.rx.session.SessionClient;
import com.meldavex.rx.xserver.clientconnector.request.RawSetFontPathRequest;
import com.meldavex.rx.xserver.dix.font.fpe.FontPathManager;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;

import org.jetbrains.annotations.NotNull;

/**
 * Handle a set font path request.
 */
public class SetFontPathRequest
    extends SessionRequest<RawSetFontPathRequest>
{
    /**
     * Create a request object.
     *
     * @param client  Client that issued the request.
     * @param raw     Raw request data.
     */
    public SetFontPathRequest(final SessionClient client, @NotNull final RawSetFontPathRequest raw)
    {
        super(client, raw);
    }

    @Override
    protected void runRequest()
        throws ErrorException
    {
        final FontPathManager fontPathManager = client.getFontPathManager();

        // Logging happens before the permission check, so refused attempts are still logged.
        if (fontPathManager.isLogFontActivity())
        {
            // The path string is built only when font activity logging is enabled.
            final String path = FontPathManager.getFontPathAsString(raw.strs.strings);
            fontPathManager.logFontActivity(new SetFontPathMsg(client.getClientIndex(), path));
        }

        // The font path is only changed if the client is permitted to; no error is sent otherwise.
        if (client.isPermitSetFontPath())
            fontPathManager.setFontPath(raw.strs.strings);
    }
}
