package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGCONTEXT;
import com.meldavex.rx.xserver.clientconnector.request.RawSetClipRectanglesRequest;
import com.meldavex.rx.xserver.dix.structures.ClipOrdering;
import com.meldavex.rx.xserver.protocol.datatypes.LISTofRECTANGLE;

/**
 * For the specified gc, sets the clip origin to x_origin and
 * y_origin, sets the clip-mask member to the specified rectangle
 * list, and sets the specified rectangle ordering.
 * <p/>
 * If the ordering is not specified correctly, a Match error results.
 * The ordering is not restricted otherwise, and it is not requred
 * that the rectangles be disjoint.
 */
public class SetClipRectanglesBuilder extends BuilderBase {

    private final RawGCONTEXT gc;
    private int ordering;
    private int xOrigin;
    private int yOrigin;
    private final LISTofRECTANGLE rects;
    private final LISTofRECTANGLE.RectangleAppender appender;

    public SetClipRectanglesBuilder(final XServerClient client, final int gcID) {
        super(client);
        // Defaults are UnSorted ordering and origin (0, 0). An empty rectangle list is sent as is,
        // and in X that disables all drawing through this gc.
        ordering = ClipOrdering.UnSorted.ordinal();
        gc = new RawGCONTEXT(gcID);
        xOrigin = 0;
        yOrigin = 0;
        // 10 is only the starting capacity; addRect may add more rectangles.
        rects = new LISTofRECTANGLE(10);
        appender = rects.getAppender();
    }

    /**
     * value is sent unchecked as a ClipOrdering ordinal. The rectangles must actually satisfy the
     * ordering claimed.
     */
    public SetClipRectanglesBuilder setOrdering(final int value) {
        ordering = value;
        return this;
    }

    public SetClipRectanglesBuilder setXOrigin(final int value) {
        xOrigin = value;
        return this;
    }

    public SetClipRectanglesBuilder setYOrigin(final int value) {
        yOrigin = value;
        return this;
    }

    /**
     * Rectangles are sent in the order they are added, relative to the clip origin.
     */
    public SetClipRectanglesBuilder addRect(final int x, final int y, final int w, final int h) {
        appender.addRectangle(x, y, w, h);
        return this;
    }

    public void send() {
        final RawSetClipRectanglesRequest request = new RawSetClipRectanglesRequest(client.getClientIndex(), client.getNextSequenceNumber(),
                ordering, gc, xOrigin, yOrigin, rects.getRectangles());
        client.sendRequest(request);
    }
}
