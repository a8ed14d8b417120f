/*
 * Handles AllocColorCells by validating the contiguous flag and the colormap and rejecting a zero
 * color count. It then lets the colormap fill pixel and plane-mask arrays sized from the request,
 * and sends them back in a reply.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.reply.RawAllocColorCellsReply;
import com.meldavex.rx.xserver.clientconnector.request.RawAllocColorCellsRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.colormap.Colormap;
import com.meldavex.rx.xserver.dix.colormap.ColormapException;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.protocol.datatypes.BOOL;
import com.meldavex.rx.xserver.protocol.datatypes.COLORMAP;

import org.jetbrains.annotations.NotNull;

public final class AllocColorCellsRequest extends Request<RawAllocColorCellsRequest>
{
  /**
   * Also used by AllocColorPlanesRequest for its zero-count check.
   */
  @SuppressWarnings("WeakerAccess") public static final @NotNull String INVALID_NUMBER_OF_COLORS = "Invalid number of colors";

  @NotNull private final BOOL     contiguous;
  @NotNull private final COLORMAP colormap;

  public AllocColorCellsRequest(Client client, RawAllocColorCellsRequest r)
  {
    super(client, r);
    contiguous = new BOOL(this,r.contiguous);
    colormap = new COLORMAP(this,r.colormap);
  }

  @Override
  public void runRequest() throws ErrorException
  {
    boolean   isContiguous = contiguous.validate();
    Colormap cmap = colormap.validate();

    // Checked after both fields validate, so a bad flag or colormap is reported ahead of a zero
    // count.
    if (raw.ncolors == 0)
    {
      throw new ErrorException(INVALID_NUMBER_OF_COLORS, ErrorCode.BadValue, raw.ncolors);
    }

    // Arrays are sized exactly from the request counts; allocColorCells fills them in place and
    // the reply sends them as filled.
    int[] colors = new int[raw.ncolors];
    int[] planes = new int[raw.nplanes];

    try
    {
      cmap.allocColorCells(client, colors, planes,isContiguous);
    }
    catch (ColormapException e)
    {
      // A colormap failure is turned into the protocol error through the exception's own
      // generateErrorFor.
      e.generateErrorFor();
    }

    RawAllocColorCellsReply reply = new RawAllocColorCellsReply(client.getClientIndex(), sequenceNumber, raw.ncolors, raw.nplanes, colors,
                                                                planes);
    sendReply(reply);
  }
}
