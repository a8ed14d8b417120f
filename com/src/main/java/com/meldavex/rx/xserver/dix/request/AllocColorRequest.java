/*
 * Handles AllocColor by validating the colormap and allocating a cell for the requested red, green
 * and blue values. It replies with the pixel and the color stored for it.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.reply.RawAllocColorReply;
import com.meldavex.rx.xserver.clientconnector.request.RawAllocColorRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.colormap.Colormap;
import com.meldavex.rx.xserver.dix.colormap.ColormapException;
import com.meldavex.rx.xserver.dix.colormap.XColorItem;
import com.meldavex.rx.xserver.dix.colormap.XRGB;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.datatypes.COLORMAP;

import org.jetbrains.annotations.NotNull;

public final class AllocColorRequest extends Request<RawAllocColorRequest>
{
  @NotNull private final COLORMAP colormap;

  public AllocColorRequest(Client client, RawAllocColorRequest r)
  {
    super(client, r);
    colormap = new COLORMAP(this, r.colormap);
  }

  @Override
  public void runRequest() throws ErrorException
  {
    Colormap cmap = colormap.validate();

    XColorItem item;
    try
    {
      item = cmap.allocColor(client, new XRGB(raw.red, raw.green, raw.blue));
    }
    catch (ColormapException e)
    {
      e.generateErrorFor();
      // Returning here keeps item definitely assigned for the reply below; without it the method
      // would not compile.
      return;
    }

    // The reply reports the color held by the returned item, not the raw request values, and
    // narrows the pixel to int.
    RawAllocColorReply reply = new RawAllocColorReply(client.getClientIndex(), sequenceNumber, item.getColor().getRed(), item.getColor().getGreen(),
                                                      item.getColor().getBlue(), (int) item.getPixel());
    sendReply(reply);
  }
}
