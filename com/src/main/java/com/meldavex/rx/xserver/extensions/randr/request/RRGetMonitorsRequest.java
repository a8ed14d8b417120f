/*
 * Answers RandR GetMonitors for the screen of a given window. It validates the window, gets that
 * screen's RandR data and monitor rectangles, and converts them to monitor records. In
 * multi-window mode every rectangle is returned; otherwise one record is returned at the first
 * monitor's origin but with the screen's full size.
 */
package com.meldavex.rx.xserver.extensions.randr.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.ConfigStatusType;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawMONITOR_INFO;
import com.meldavex.rx.xserver.clientconnector.reply.randr.RawRRGetMonitorsReply;
import com.meldavex.rx.xserver.clientconnector.request.randr.RawRRGetMonitorsRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.randr.RandRScreenData;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import java.awt.Rectangle;

import org.jetbrains.annotations.NotNull;

public class RRGetMonitorsRequest extends RRExtensionRequest<RawRRGetMonitorsRequest>
{
    public RRGetMonitorsRequest( final Client client, @NotNull final RawRRGetMonitorsRequest rawRequest )
    {
        super( client, rawRequest );
    }

    @Override
    public void runRequest() throws ErrorException
    {
        // An invalid window ID makes validate fail before any screen data is looked up.
        final Window vWindow = new WINDOW( this, raw.window ).validate();
        final IScreen screen = vWindow.getScreen();
        final boolean multiWindowMode = !getClient().getXserver().getSettings().isSingleWindowMode();

        final RandRScreenData crtcData = getExtension().getScreenData( screen.getMyNum() );
        final Rectangle[] monitors = getExtension().getMonitors( crtcData.screen );

        // Figure out the list of monitors now.
        final RawMONITOR_INFO[] rawMonitors;
        // Only the first rectangle is marked primary.
        if( multiWindowMode )
        {
            // Return all of the monitors
            rawMonitors = new RawMONITOR_INFO[monitors.length];
            for( int i = 0; i < monitors.length; i++ )
            {
                rawMonitors[i] = new RawMONITOR_INFO(
                    new RawATOM( 0 ), i == 0 ? 1 : 0, 0, 1, monitors[i].x, monitors[i].y, monitors[i].width,
                    monitors[i].height,
                    // Approximate physical size, scaled from the screen's
                    (int) ((double) monitors[i].width / crtcData.screen.getWidth() * crtcData.screen.getMmWidth()),
                    (int) ((double) monitors[i].height / crtcData.screen.getHeight() * crtcData.screen.getMmHeight()),
                    0 );
            }
        }
        else
        {
            // Return only the hosting monitor
            rawMonitors = new RawMONITOR_INFO[1];
            // Reads monitors[0], so getMonitors must return at least one rectangle here; width,
            // height and millimetre size come from the screen, not from that rectangle.
            rawMonitors[0] = new RawMONITOR_INFO(
                new RawATOM( 0 ), 1, 0, 1, monitors[0].x, monitors[0].y, crtcData.screen.getWidth(),
                crtcData.screen.getHeight(), crtcData.screen.getMmWidth(), crtcData.screen.getMmHeight(), 0 );
        }

        final RawRRGetMonitorsReply reply =
            new RawRRGetMonitorsReply(
                client.getClientIndex(), client.getSequence(), ConfigStatusType.Success.ordinal(),
                new RawTIMESTAMP( vWindow.getServer().getGlobals().getCurrentTime().getTimestamp() ),
                rawMonitors.length, 1, rawMonitors );
        client.writeReply( reply, OpCode.RANDR );
    }
}
