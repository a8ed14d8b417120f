/*
 * Handles AllocNamedColor by validating the colormap and resolving the color name to an XRGB. That
 * value is then allocated like AllocColor. The reply carries the pixel, the name's exact RGB and
 * the RGB held by the allocated item.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.reply.RawAllocNamedColorReply;
import com.meldavex.rx.xserver.clientconnector.request.RawAllocNamedColorRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.colormap.Colormap;
import com.meldavex.rx.xserver.dix.colormap.ColormapException;
import com.meldavex.rx.xserver.dix.colormap.XColorItem;
import com.meldavex.rx.xserver.dix.colormap.XRGB;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.datatypes.COLORMAP;
import com.meldavex.rx.xserver.protocol.datatypes.COLORNAME;

import org.jetbrains.annotations.NotNull;

public final class AllocNamedColorRequest extends Request<RawAllocNamedColorRequest>
{
  @NotNull private final COLORMAP  colormap;
  @NotNull private final COLORNAME colorname;

  public AllocNamedColorRequest(Client client, @NotNull RawAllocNamedColorRequest r)
  {
    super(client, r);
    colormap = new COLORMAP(this,r.colormap);
    colorname = new COLORNAME(this,r.colorname);
  }

  @Override
  public void runRequest() throws ErrorException
  {
    Colormap cmap = colormap.validate();
    // The name is resolved before any allocation is attempted.
    XRGB rgb = colorname.validate();

    XColorItem item;
    try
    {
      item = cmap.allocColor(client, rgb);
    }
    catch (ColormapException e)
    {
      e.generateErrorFor();
      return;
    }

    // Field order is pixel, then the name's exact components, then the components stored for the
    // allocated item.
    RawAllocNamedColorReply reply = new RawAllocNamedColorReply(client.getClientIndex(), sequenceNumber, (int)item.getPixel(), rgb.getRed(), rgb.getGreen(), rgb.getBlue(), item.getColor().getRed(), item.getColor().getGreen(), item.getColor().getBlue());
    sendReply(reply);
  }
}
