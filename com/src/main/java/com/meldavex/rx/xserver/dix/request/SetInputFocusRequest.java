package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWindowFocus;
import com.meldavex.rx.xserver.clientconnector.request.RawSetInputFocusRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Globals;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.structures.FocusSpec;
import com.meldavex.rx.xserver.dix.structures.InputFocusRevertTo;
import com.meldavex.rx.xserver.dix.structures.TimeStamp;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.protocol.datatypes.TIMESTAMP;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOWEnum;

import org.jetbrains.annotations.NotNull;

/**
 * Handle a request from a client to set the focus for future keyboard input.
 */
public class SetInputFocusRequest
    extends Request<RawSetInputFocusRequest>
{
    /**
     * Input focus.
     */
    @NotNull
    private final WINDOWEnum<RawWindowFocus> focus;

    /**
     * Time the focus was requested.
     */
    @NotNull
    private final TIMESTAMP time;

    /**
     * Create a request object.
     *
     * @param client  Client that issued the request.
     * @param r       Raw request data.
     */
    public SetInputFocusRequest(final Client client, @NotNull final RawSetInputFocusRequest r)
    {
        super(client, r);

        //noinspection unchecked
        focus = new WINDOWEnum<>(this, r.focus, RawWindowFocus.class);
        time = new TIMESTAMP(this, r.focusTime);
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
        final Globals globals = client.getXserver().getGlobals();

        // revert-to is checked before the focus window and the time, so its error wins when
        // several fields are bad.
        final InputFocusRevertTo eRevertTo = verifyEnum(InputFocusRevertTo.class, raw.revertTo, "revert-to");

        final Object vFocus = focus.validate();
        // A window that is not mapped and realized fails here with BadMatch, before the time is
        // examined.
        final FocusSpec focusSpec = validateFocus(vFocus);

        final TimeStamp stamp = time.validate();

        // A time earlier than the last focus change, or later than the current server time, makes
        // the request a silent no-op with no error.
        if ((stamp.compareRelativeTo(globals.getInputInfo().getKeyboard().getFocus().getTime()) == -1)  // Compares too far in the past
            || (stamp.compareRelativeTo(globals.getCurrentTime()) == 1))  // Compares too far into the future
            return;

        // The focus, revert-to mode and time are stored together, so later requests compare
        // against this time.
        globals.getInputInfo().getKeyboard().getFocus().setFocus(focusSpec, eRevertTo, stamp);
    }

    /**
     * None and PointerRoot become FocusSpec values without a window. A real window must be mapped
     * and realized, or BadMatch is thrown.
     */
    @NotNull
    protected FocusSpec validateFocus(final Object rawFocus)
        throws ErrorException
    {
        FocusSpec result;
        if (rawFocus == RawWindowFocus.NONE)
            result = new FocusSpec(InputFocusRevertTo.None);
        else if (rawFocus == RawWindowFocus.POINTERROOT)
            result = new FocusSpec(InputFocusRevertTo.PointerRoot);
        else
        {
            final Window win = (Window)rawFocus;
            if (win.isMappedAndRealized())
                result = new FocusSpec(win);
            else
                throw new ErrorException("The focus window is not realized", ErrorCode.BadMatch);
        }

        return result;
    }
}
