package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.request.RawSetCloseDownModeRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.structures.CloseDownMode;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;

import org.jetbrains.annotations.NotNull;

/**
 * Handle a set close down mode request.
 */
public class SetCloseDownModeRequest
    extends Request<RawSetCloseDownModeRequest>
{
    @NotNull
    private static final String REQUEST_AND_RAW_EDITING_MISMATCH =
        "SetCloseDownModeRequest: Request and RawRequest editing do not match";

    /**
     * Create a request object.
     *
     * @param client  Client that issued the request.
     * @param r       Raw request data.
     */
    public SetCloseDownModeRequest(final Client client, @NotNull final RawSetCloseDownModeRequest r)
    {
        super(client, r);
    }

    /**
     * Execute the request.
     *
     * <p>If the validation of the mode here and the raw request's own editing disagree, an error is
     * logged.</p>
     *
     * @throws ErrorException if an error occurs.
     */
    @Override
    public void runRequest()
        throws ErrorException
    {
        final CloseDownMode vMode;

        try
        {
            // The mode is validated here and by the raw request's own check. A disagreement in
            // either direction is logged.
            vMode = verifyEnum(CloseDownMode.class, raw.mode, "mode");

            if (!raw.isValidCloseDownModeRequest())
                logger.error(REQUEST_AND_RAW_EDITING_MISMATCH);
        }
        catch (ErrorException e)
        {
            if (raw.isValidCloseDownModeRequest())
                logger.error(REQUEST_AND_RAW_EDITING_MISMATCH);

            // The error is rethrown, so the client still receives it after the mismatch check.
            throw e;
        }

        // Reached only when the mode is a valid CloseDownMode.
        client.setCloseDownMode(vMode);
    }
}
