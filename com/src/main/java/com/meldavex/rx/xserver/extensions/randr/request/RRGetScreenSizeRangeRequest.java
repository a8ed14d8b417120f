/*
 * Answers a RandR screen-size-range query. It validates the client's window, takes the screen that
 * window belongs to, and writes one reply under the RANDR opcode.
 */
package com.meldavex.rx.xserver.extensions.randr.request;

import com.meldavex.rx.xserver.clientconnector.reply.randr.RawRRGetScreenSizeRangeReply;
import com.meldavex.rx.xserver.clientconnector.request.randr.RawRRGetScreenSizeRangeRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import org.jetbrains.annotations.NotNull;

public class RRGetScreenSizeRangeRequest extends RRExtensionRequest<RawRRGetScreenSizeRangeRequest> {

  public RRGetScreenSizeRangeRequest(Client client, @NotNull RawRRGetScreenSizeRangeRequest rawRequest) {
    super(client, rawRequest);
  }

  @Override
  public void runRequest() throws ErrorException {
    // validate() turns the raw window id into a live Window or throws ErrorException, so an
    // unknown id writes no reply.
    Window vWindow = new WINDOW(this, raw.window).validate();
    IScreen screen = vWindow.getScreen();
    // The two zero arguments come before the screen's current width and height, so a 1920x1080
    // screen sends 0, 0, 1920, 1080 as the size fields.
    RawRRGetScreenSizeRangeReply reply =
        new RawRRGetScreenSizeRangeReply(
            client.getClientIndex(),
            client.getSequence(),
            0,
            0,
            screen.getWidth(),
            screen.getHeight());
    client.writeReply(reply, OpCode.RANDR);
  }
}
