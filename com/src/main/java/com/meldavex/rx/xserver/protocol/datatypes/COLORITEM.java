/*
 * Wraps one raw colour item from a request and turns it into an XColorItem on validate. It
 * combines the item's RGB values, its do-colour flags decoded by BOOLDoColors, and its pixel.
 * Equality and hashing use the raw item and the flag wrapper.
 */
package com.meldavex.rx.xserver.protocol.datatypes;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawCOLORITEM;
import com.meldavex.rx.xserver.dix.colormap.XColorItem;
import com.meldavex.rx.xserver.dix.colormap.XRGB;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;

import org.jetbrains.annotations.NotNull;

public class COLORITEM extends BaseDataForRequest {

  private final @NotNull
  RawCOLORITEM raw;
  private final @NotNull BOOLDoColors doColors;


  public COLORITEM(Request r, @NotNull RawCOLORITEM rci) {
    super(r);
    this.raw = rci;
    // The flag wrapper is built once here, so validate, equals and hashCode all use the same
    // object.
    doColors = new BOOLDoColors (r, raw.doColors);
  }

  public @NotNull XColorItem validate() throws ErrorException {
    doColors.validate();
    XColorItem result = new XColorItem(new XRGB(raw.red, raw.green, raw.blue), doColors.asFlags());
    // The pixel is applied after construction because the XColorItem constructor shown takes only
    // the colour and the flags.
    result.setPixel(raw.pixel);
    return result;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    COLORITEM that = (COLORITEM) o;

    // the "request" field is not compared
    if (!doColors.equals(that.doColors)) return false;
    if (!raw.equals(that.raw)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Combines raw, then doColors, with the usual 31 multiplier, covering the same two fields that
    // equals compares.
    int result = raw.hashCode();
    result = 31 * result + doColors.hashCode();
    return result;
  }

  @Override
  public String toString() {
    return raw.toString();
  }
}
