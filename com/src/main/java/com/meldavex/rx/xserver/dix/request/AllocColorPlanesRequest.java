/*
 * Handles AllocColorPlanes by validating the flag and colormap and rejecting zero colors. It then
 * asks the colormap for the requested number of pixels plus red, green and blue plane counts, and
 * replies with the pixels and the three masks.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.reply.RawAllocColorPlanesReply;
import com.meldavex.rx.xserver.clientconnector.request.RawAllocColorPlanesRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.colormap.Colormap;
import com.meldavex.rx.xserver.dix.colormap.ColormapException;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.protocol.datatypes.BOOL;
import com.meldavex.rx.xserver.protocol.datatypes.COLORMAP;

import org.jetbrains.annotations.NotNull;

public class AllocColorPlanesRequest extends Request<RawAllocColorPlanesRequest>
{
  @NotNull private final BOOL     contiguous;
  @NotNull private final COLORMAP colormap;

  public AllocColorPlanesRequest(Client client, RawAllocColorPlanesRequest r)
  {
    super(client, r);
    contiguous = new BOOL(this, r.contiguous);
    colormap = new COLORMAP(this, r.colormap);
  }

  @Override
  public void runRequest() throws ErrorException
  {
    boolean   isContiguous = contiguous.validate();
    Colormap cmap = colormap.validate();

    if (raw.colors == 0)
    {
      throw new ErrorException(AllocColorCellsRequest.INVALID_NUMBER_OF_COLORS, ErrorCode.BadValue, raw.colors);
    }

    int[] pixels = new int[raw.colors];
    // One slot per channel; allocColorPlanes writes the masks here, and they are read back as
    // masks[0], masks[1] and masks[2] for the reply.
    int[] masks = new int[3];
    try
    {
      cmap.allocColorPlanes(client, pixels, raw.reds, raw.greens, raw.blues, masks, isContiguous);
    }
    catch (ColormapException e)
    {
      e.generateErrorFor();
    }

    // pixels.length equals raw.colors, so the count in the reply matches the request.
    RawAllocColorPlanesReply reply = new RawAllocColorPlanesReply(client.getClientIndex(), sequenceNumber, pixels.length,
                                                                  masks[0], masks[1], masks[2], pixels);
    sendReply(reply);
  }
}
