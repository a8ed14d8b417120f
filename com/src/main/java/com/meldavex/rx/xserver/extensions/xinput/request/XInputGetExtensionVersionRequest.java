/*
 * Answers the XInput version query with one of two fixed version pairs, chosen per client.
 * runRequest starts from the legacy pair 1.3 and moves to 2.2 only when this client has the
 * XKeyboard extension registered. It then builds the reply through createRawReply and sends it.
 */
package com.meldavex.rx.xserver.extensions.xinput.request;

import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInputGetExtensionVersionReply;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputGetExtensionVersionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionDefinition;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;

import org.jetbrains.annotations.NotNull;

public class XInputGetExtensionVersionRequest extends ExtensionRequest<XInputOpCode, RawXInputGetExtensionVersionRequest> {

    public static final int XINPUT_LEGACY_MAJOR_VERSION = 1;
    public static final int XINPUT_LEGACY_MINOR_VERSION = 3;
    public static final int XINPUT_MAJOR_VERSION = 2;
    public static final int XINPUT_MINOR_VERSION = 2;

    public static final int[] MAX_MINOR_FOR_PAST_MAJORS = {5};

    public XInputGetExtensionVersionRequest(Client client, @NotNull RawXInputGetExtensionVersionRequest rr) {
        super(client, rr);
    }

    @Override
    public void runRequest() throws ErrorException {
        int xinputMajorVersionToUse = XINPUT_LEGACY_MAJOR_VERSION;
        int xinputMinorVersionToUse = XINPUT_LEGACY_MINOR_VERSION;

        // The lookup uses the XKeyboard definition's name on this client's registrations, so two
        // clients of the same server can get different versions.
        if (isXkeyboardEnabled()) {
            xinputMajorVersionToUse = XINPUT_MAJOR_VERSION;
            xinputMinorVersionToUse = XINPUT_MINOR_VERSION;
        }
        final RawXInputGetExtensionVersionReply  reply = createRawReply(xinputMajorVersionToUse, xinputMinorVersionToUse);
        sendReply(reply);
    }

    @NotNull
    protected RawXInputGetExtensionVersionReply createRawReply(int xinputMajorVersionToUse, int xinputMinorVersionToUse) {
        return new RawXInputGetExtensionVersionReply(client.getClientIndex(), sequenceNumber, xinputMajorVersionToUse,
                xinputMinorVersionToUse, 1);
    }

    private boolean isXkeyboardEnabled() {
        return client.getRegistered(ExtensionDefinition.XKeyboard.name) != null;
    }
}
