/*
 * Declares image upload onto a drawable. One overload takes a byte array; the other takes a
 * ByteBuffer and also an offset into it.
 */
package com.meldavex.rx.xserver.dix.gc.ops;

import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.structures.Imaging;

import java.nio.ByteBuffer;

public interface IGCOpsPutImage extends IGCOpsValidate {
    void putImage(Drawable target, GC gc, int depth, int x, int y, int w, int h, Imaging imaging, byte[] data, int image_size);
    void putImage(Drawable target, GC gc, int depth, int x, int y, int w, int h, Imaging imaging, ByteBuffer data, int image_size, int imageOffset);
}
