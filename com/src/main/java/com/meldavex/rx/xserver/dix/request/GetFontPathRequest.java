/*
 * Replies to a request for the current font path. runRequest reads the path list from the
 * session's FontPathManager and logs it as one joined string when font activity logging is on. It
 * then hands the list to the static construct, which builds the reply envelope that is sent back.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.messages.fontactivity.GetFontPathMsg;
import com.meldavex.rx.session.SessionClient;
import com.meldavex.rx.xprotocol.envelope.reply.GetFontPathReplyEnvelope;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawLISTofSTR;
import com.meldavex.rx.xserver.clientconnector.request.RawGetFontPathRequest;
import com.meldavex.rx.xserver.clientconnector.request.RawRequest;
import com.meldavex.rx.xserver.dix.font.fpe.FontPathManager;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;

import org.jetbrains.annotations.NotNull;

public class GetFontPathRequest extends SessionRequest<RawGetFontPathRequest> {

    public GetFontPathRequest(SessionClient client, RawGetFontPathRequest raw) {
        super(client, raw);
    }

    @Override
    public void runRequest() throws ErrorException {
        FontPathManager fontPathManager = client.getFontPathManager();
        String[] paths = fontPathManager.getFontPath();
        // The joined string is built only when logging is enabled, so the conversion is skipped
        // otherwise.
        if ( fontPathManager.isLogFontActivity()) {
            String path = FontPathManager.getFontPathAsString(paths);
            fontPathManager.logFontActivity(new GetFontPathMsg(client.getClientIndex(), path));
        }
        GetFontPathReplyEnvelope reply = construct(raw, paths);

        sendReply(reply);
    }

    /**
     * Static and needing only a raw request and the list, so other code can build the same reply;
     * the count field is the number of entries, e.g. two paths give 2 whatever their lengths.
     */
    public static  GetFontPathReplyEnvelope construct(@NotNull RawRequest raw, @NotNull String[] paths) {
        RawLISTofSTR strs = new RawLISTofSTR(paths);
        return GetFontPathReplyEnvelope.create(-1, raw.clientIndex, raw.sequenceNumber, paths.length, strs);
    }
}
