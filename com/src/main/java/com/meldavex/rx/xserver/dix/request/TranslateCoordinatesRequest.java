/*
 * Translates a point from a source window's coordinates into a destination window's coordinates
 * and finds which mapped child of the destination contains it. Both windows are validated first.
 * When they are on different screens, the reply reports sameScreen 0, child None and coordinates
 * 0,0 without any search.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.reply.RawTranslateCoordinatesReply;
import com.meldavex.rx.xserver.clientconnector.request.RawTranslateCoordinatesRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import org.jetbrains.annotations.NotNull;

public class TranslateCoordinatesRequest extends Request<RawTranslateCoordinatesRequest> {

    @NotNull private final WINDOW srcWid;
    @NotNull private final WINDOW dstWid;

    public TranslateCoordinatesRequest(Client client, @NotNull RawTranslateCoordinatesRequest raw) {
        super(client, raw);
        // raw is NotNull
        srcWid = new WINDOW(this, raw.srcWid);
        dstWid = new WINDOW(this, raw.dstWid);
    }

    @Override
    public void runRequest() throws ErrorException {
        Window pWin = srcWid.validate();
        Window pDst = dstWid.validate();

        boolean sameScreen = pWin.getScreen() == pDst.getScreen();

        Window child = null;
        int x = 0;
        int y = 0;
        if (sameScreen) {
            // The point is made absolute by adding the source window's position: a source at
            // (100,50) with srcX,srcY = (10,5) gives (110,55).
            int absSrcX = pWin.getX() + raw.srcX;
            int absSrcY = pWin.getY() + raw.srcY;

            // The first mapped child in childrenFirstToLast order whose effective input region
            // contains the point is chosen, and the search stops there.
            Iterable<Window> windowsBottomTop = pDst.childrenFirstToLast();
            for (Window pChild : windowsBottomTop) {
                if (pChild.isMapped()) {
                    if (pChild.getEffectiveInput().containsPoint(absSrcX, absSrcY)) {
                        child = pChild;
                        break;
                    }
                }
            }
            // Computed whether or not a child was found; with the destination at (80,20) the point
            // above becomes (30,35).
            x = absSrcX - pDst.getX();
            y = absSrcY - pDst.getY();
        }

        // child id 0 means None
        RawTranslateCoordinatesReply reply = new RawTranslateCoordinatesReply(
                client.getClientIndex(),
                sequenceNumber,
                sameScreen ? (byte)1 : (byte)0,
                new RawWINDOW(child != null ? child.getIDvalue() : 0),
                x,
                y
        );

        sendReply(reply);

    }
}
