package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.session.SessionClient;
import com.meldavex.rx.xserver.clientconnector.request.RawSetAccessControlRequest;
import com.meldavex.rx.xserver.dix.AccessControlMode;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;

import org.jetbrains.annotations.NotNull;

/**
 * Handle a request to set the access control mode.
 */
public class SetAccessControlSessionRequest
    extends SessionRequest<RawSetAccessControlRequest>
{
    /**
     * Construct a request object.
     *
     * @param client  Client that issued the request.
     * @param r       Raw request data.
     */
    public SetAccessControlSessionRequest(final SessionClient client, @NotNull final RawSetAccessControlRequest r)
    {
        super(client, r);
    }

    /**
     * Execute the request.
     *
     * @throws ErrorException if an error occurs.
     */
    @Override
    public void runRequest()
        throws ErrorException
    {
        // The mode is checked before authorization, so an invalid mode from an unauthorized client
        // reports the mode error rather than BadAccess.
        final AccessControlMode vMode = Request.verifyEnum(AccessControlMode.class, raw.mode
            , "Invalid mode " + raw.mode);

        if (!client.isAuthorized())
            throw new ErrorException("Client is not authorized", ErrorCode.BadAccess);

        // Reached only by authorized clients with a valid mode.
        client.setAccessControlMode(vMode);
    }
}
