/*
 * Replies with the image and name of the current cursor, and needs XFixes version 2.0. It reads
 * the physical hot-spot position from the sprite and asks the XFixes extension for the last cursor
 * on that screen. One reply is then built from that cursor's image, hotspot, serial and name atom,
 * reusing helpers from the get-cursor-name and get-cursor-image requests.
 */
package com.meldavex.rx.xserver.extensions.xfixes.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.reply.IRawReply;
import com.meldavex.rx.xserver.clientconnector.reply.xfixes.RawXFixesGetCursorImageAndNameReply;
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesGetCursorImageAndNameRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.cursor.CursorAnimatorSingle;
import com.meldavex.rx.xserver.dix.structures.HotSpot;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xfixes.XFixesExtension;

import java.awt.Point;
import java.awt.image.BufferedImage;

import org.jetbrains.annotations.NotNull;

public class XFixesGetCursorImageAndNameRequest extends XFixesExtensionRequest<RawXFixesGetCursorImageAndNameRequest> {

  public XFixesGetCursorImageAndNameRequest(Client client, @NotNull RawXFixesGetCursorImageAndNameRequest rawRequest) {
    super(client, rawRequest);
  }

  @Override
  public void runRequest() throws ErrorException {
    validateNegotiatedVersion(2, 0);

    // The hot spot's screen selects whose cursor is reported, and its relative X and Y become the
    // position fields of the reply.
    HotSpot position = client.getXserver().getSprite().getHotPhys();

    XFixesExtension extension = client.getXserver().getExtensionManager().getXFixesExtension();
    CursorAnimatorSingle currentCursor = extension.getLastCursor(position.getScreen());

    BufferedImage currentImage = currentCursor.getDefinedImage();
    Point currentHotspot = currentCursor.getDefinedHotspot();

    int atomKey = currentCursor.getNameAtom();
    // The name string is resolved from the atom by XFixesGetCursorNameRequest.getAtomString, and
    // its length is sent as a separate reply field alongside the string.
    String cursorName = XFixesGetCursorNameRequest.getAtomString(client, atomKey);

    // Width and height come from the defined image, and XFixesGetCursorImageRequest.getColors
    // turns that same image into the pixel data.
    IRawReply reply = new RawXFixesGetCursorImageAndNameReply(client.getClientIndex(), client.getSequence(),
      position.getRelativeX(), position.getRelativeY(), currentImage.getWidth(), currentImage.getHeight(),
      currentHotspot.x, currentHotspot.y, currentCursor.getSerial(), new RawATOM(atomKey),
      cursorName.length(), XFixesGetCursorImageRequest.getColors(currentImage), cursorName);

    sendReply(reply);
  }
}
