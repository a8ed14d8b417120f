/*
 * Contract for drawing client image data through a GC. An implementation is validated against the
 * GC, given the image and its rectangle, and then draws parts of that image into a destination.
 */
package com.meldavex.rx.xserver.ddx.javami.graphics.images.put;

import com.meldavex.rx.xserver.ddx.javami.ops.IRectangleGCOp;
import com.meldavex.rx.xserver.dix.gc.ops.IGCOpsValidate;
import com.meldavex.rx.xserver.dix.structures.XRectangle;
import com.meldavex.rx.xserver.protocol.imageformats.IImageFormats;

import java.nio.ByteBuffer;

public interface IPutImage extends IGCOpsValidate, IRectangleGCOp {

  public void imageData(XRectangle ir, int leftPad, byte[] data, int soffset, IImageFormats formats);
  /**
   * ByteBuffer form of the call above. nbytes is how many bytes of the buffer hold the image.
   */
  public void imageData(XRectangle xRectangle, int i, ByteBuffer bytedata, int nbytes, IImageFormats clientImageFormats);
}
