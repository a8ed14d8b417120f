/*
 * Bundles the GetGeometry reply, GetImage request and reply, and XWD image of one snapshot, the
 * result IReplayControlClient.getSnapshot returns.
 */
package com.meldavex.rx.replay.aversion2.playback;

import com.meldavex.rx.replay.aversion2.xwd.X11WDFile;
import com.meldavex.rx.xserver.clientconnector.reply.RawGetGeometryReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawGetImageReply;
import com.meldavex.rx.xserver.clientconnector.request.RawGetImageRequest;
import com.meldavex.rx.xserver.dix.structures.XRectangle;

public class SnapshotResult {
    public final RawGetGeometryReply geometryReply;
    public final RawGetImageRequest imageRequest;
    public final RawGetImageReply imageReply;
    public final X11WDFile xwdImage;
    public final XRectangle imageRequestRectangle;

    public String imageReplyText;

    public SnapshotResult(RawGetGeometryReply geometryReply, RawGetImageRequest imageRequest, RawGetImageReply imageReply, X11WDFile xwdImage) {
        this.geometryReply = geometryReply;
        this.imageRequest = imageRequest;
        this.imageReply = imageReply;
        this.xwdImage = xwdImage;

        // Copies the request's x, y, width and height; null when there was no image request.
        this.imageRequestRectangle = (imageRequest == null) ? null : new XRectangle(imageRequest.x, imageRequest.y, imageRequest.width, imageRequest.height);

        // Starts empty rather than null; the setter or the public field may replace it later.
        imageReplyText = "";
    }

    public void setImageReplyText(String replyText) {
        this.imageReplyText = replyText;
    }


}
