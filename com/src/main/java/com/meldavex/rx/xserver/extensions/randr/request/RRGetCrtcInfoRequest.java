/*
 * Answers RandR GetCrtcInfo. It finds the screen that owns the CRTC, builds the monitor rectangles
 * for that screen and finds the CRTC's index, then reports that monitor's position and size along
 * with the mode and output at the same index. In multi-window mode the whole root window is placed
 * before the real monitors, so index 0 covers the full screen.
 */
package com.meldavex.rx.xserver.extensions.randr.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.ConfigStatusType;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawMODE;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawOUTPUT;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawROTATION;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RotationType;
import com.meldavex.rx.xserver.clientconnector.reply.randr.RawRRGetCrtcInfoReply;
import com.meldavex.rx.xserver.clientconnector.request.randr.RawRRGetCrtcInfoRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.randr.RandRScreenData;
import com.meldavex.rx.xserver.protocol.Enumerations;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.awt.Rectangle;

import org.jetbrains.annotations.NotNull;

public class RRGetCrtcInfoRequest extends RRExtensionRequest<RawRRGetCrtcInfoRequest>
{
    public RRGetCrtcInfoRequest( final Client client, @NotNull final RawRRGetCrtcInfoRequest rawRequest )
    {
        super( client, rawRequest );
    }

    @Override
    public void runRequest() throws ErrorException
    {
        final boolean multiWindowMode = !client.getXserver().getSettings().isSingleWindowMode();
        // Resolves the CRTC ID to its screen data, and crtcIDs is searched below for the CRTC's
        // index within that screen.
        final RandRScreenData crtcData = getExtension().getScreenDataByCrtcID( raw.crtc.xid );

        // Stays 0 if no CRTC ID matches, so the reply then describes the first slot.
        int crtcNo = 0;
        final Rectangle[] monitorRects = getExtension().getMonitors( crtcData.screen );

        final Rectangle[] monitors;
        if( multiWindowMode )
        {
            // Add the root window to the list of monitors
            monitors = new Rectangle[monitorRects.length+1];
            monitors[0] = new Rectangle( 0, 0, crtcData.screen.getWidth(), crtcData.screen.getHeight() );
            System.arraycopy( monitorRects, 0, monitors, 1, monitorRects.length );
        }
        else
        {
            monitors = monitorRects;
        }
        // Find the first crtc id that matches if there are more than one
        for( int i = 0; i < crtcData.crtcIDs.length; ++i )
        {
            if( crtcData.crtcIDs[i].value() == raw.crtc.xid )
            {
                crtcNo = i;
                break;
            }
        }
        final int timestamp = getExtension().getConfigTimestamp();
        // Only Rotate_0 is offered, and the same value is sent as both the current and the
        // possible rotations.
        final RawROTATION rotations = new RawROTATION( Enumerations.mask( new RotationType[]{ RotationType.Rotate_0 } ) );
        // Each CRTC reports exactly one output: the one at the same index in outputIDs.
        final RawOUTPUT[] outputs = { new RawOUTPUT( crtcData.outputIDs[crtcNo].value() ) };
        // In single window mode, width and height can be larger than the screen
        final RawRRGetCrtcInfoReply reply =
            new RawRRGetCrtcInfoReply(
                client.getClientIndex(), client.getSequence(),
                ConfigStatusType.Success.ordinal(), new RawTIMESTAMP( timestamp ), monitors[crtcNo].x, monitors[crtcNo].y,
                Math.min( crtcData.screen.getWidth(), monitors[crtcNo].width ),
                Math.min( crtcData.screen.getHeight(), monitors[crtcNo].height ),
                new RawMODE( crtcData.modeIDs[crtcNo].value() ), rotations, rotations, outputs.length,
                outputs.length, outputs, outputs );
        client.writeReply( reply, OpCode.RANDR );
    }
}
