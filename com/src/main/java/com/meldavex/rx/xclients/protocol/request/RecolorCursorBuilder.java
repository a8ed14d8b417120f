package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCURSOR;
import com.meldavex.rx.xserver.clientconnector.request.RawRecolorCursorRequest;

/**
 * Changes the color of the specified cursor and redisplays it if
 * the cursor is on the screen.
 */
public class RecolorCursorBuilder extends BuilderBase {

    private final RawCURSOR cid;
    private final int fgRed;
    private final int fgGreen;
    private final int fgBlue;
    private final int bgRed;
    private final int bgGreen;
    private final int bgBlue;

    public RecolorCursorBuilder(final XServerClient client, final int cursorID) {
        super(client);

        cid = new RawCURSOR(cursorID);

        // default is a green cursor on red background.
        bgRed = (int) (0xffff * 1.0);
        bgGreen = (int) (0xffff * 0.0);
        bgBlue = (int) (0xffff * 0.0);

        fgRed = (int) (0xffff * 0.0);
        fgGreen = (int) (0xffff * 1.0);
        fgBlue = (int) (0xffff * 0.0);
    }

    public void send() {
        final RawRecolorCursorRequest request = new RawRecolorCursorRequest(client.getClientIndex(), client.getNextSequenceNumber(), cid,
                fgRed, fgGreen, fgBlue, bgRed, bgGreen, bgBlue);
        client.sendRequest(request);
    }
}
