package com.meldavex.rx.xserver.dix.resource;

import com.meldavex.rx.xserver.ddx.javami.BufferedImageType;
import com.meldavex.rx.xserver.dix.Visual;
import com.meldavex.rx.xserver.dix.structures.VisualClass;
import com.meldavex.rx.xserver.dix.structures.VisualID;
import com.meldavex.rx.xserver.dix.visual.PixelSpec;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * This manages Visual ID generation and other visual information.
 *
 * <p>Dynamically constructed visuals get IDs allocated after START_ID.</p>
 *
 */
public class VisualManager implements Serializable{
    /**
     * lastID is incremented before use, so the first constructed visual gets ID 18. This class
     * never hands out 17 or below.
     */
    public static final int START_ID = 17;

    public static final BufferedImageType indexedVisualImageType = BufferedImageType.BYTE_INDEXED;

    private static class RGBAMasks {
        protected final PixelSpec pixelSpec;
        protected final BufferedImageType imageType;
        protected RGBAMasks(int depth, int rm, int gm, int bm, int am, BufferedImageType type) {
            // Masks arrive as red, green, blue, alpha, but factory takes alpha first, so the order
            // is swapped here.
            this.pixelSpec = PixelSpec.factory(depth, am, rm, gm, bm);
            this.imageType = type;
        }
    }

    /**
     * Although not required, for now, we'll use this map for well known dynamic visuals too.
     */
    private static final Map<Integer, RGBAMasks> directMasks;
    static {
        directMasks = new HashMap<Integer, RGBAMasks>();
        // The keys are the only supported depths: 4, 8, 16, 24 and 32. At depth 8, red is 7 (0x07,
        // 3 bits), green is 24 (0x18, 2 bits) and blue is 224 (0xE0, 3 bits).
        directMasks.put(4, new RGBAMasks(4, 1, 6, 8, 0, BufferedImageType.CUSTOM));
        directMasks.put(8, new RGBAMasks(8, 7, 24, 224, 0, BufferedImageType.CUSTOM));
        // 63488, 2016 and 31 are 0xF800, 0x07E0 and 0x001F, a 5-6-5 split matching SHORT_565_RGB.
        directMasks.put(16, new RGBAMasks(16, 63488, 2016, 31, 0, BufferedImageType.SHORT_565_RGB));
        directMasks.put(24, new RGBAMasks(24, 16711680, 65280, 255, 0, BufferedImageType.INT_RGB));
        // Only depth 32 has alpha, in the top byte; every other depth passes an alpha mask of 0.
        directMasks.put(32, new RGBAMasks(32, 16711680, 65280, 255, 0xFF000000 /* ALPHA_8 */, BufferedImageType.INT_ARGB));
    }

    /**
     * Return a defined PixelSpec for the given depth or throw an exception if this depth isn't
     * supported.
     *
     * @param forDepth A pixel depth.
     */
    public static PixelSpec getPixelSpec(int forDepth) {
        // For an unsupported depth, get returns null, so this line throws NullPointerException.
        return directMasks.get(forDepth).pixelSpec;
    }

    /**
     * This BufferedImageType will provide at least a reasonable match for supporting ZPixmaps which
     * will translate to a suitable X11/XI/XIR/RenderColor by the user of the BufferedImageType (such
     * as for example, getData((0,0,0,0)).
     *
     * @param forDepth A pixel depth.
     * @return A type appropriate for backing an X11 Drawable.
     */
    public static BufferedImageType imageType(int forDepth) {
        // Fails the same way as getPixelSpec for a depth not in directMasks.
        return directMasks.get(forDepth).imageType;
    }

    /**
     * Manage the visual ID generation.
     */
    private int lastID;

    public VisualManager() {
        this.lastID = START_ID;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        VisualManager that = (VisualManager) obj;

        // Two managers are equal when they would hand out the same next ID.
        return lastID == that.lastID;
    }

    @Override
    public int hashCode() {
        return lastID;
    }

    /**
     * Construct a new visual consistent with the internal knowledge and parameters used by
     * the server.
     *
     * @param vclass       The visual class to match for this construction of a Visual.
     * @param targetDepth The depth of the visual.
     * @param imageType A suitable instance compatible with the PixelSpec and meant to
     *                     back an X11 Drawable or X11/XI/XIR/RenderPictFormat, etc.
     * @return A newly created instance of Visual with a unique ID.
     */
    public Visual constructVisual(VisualClass vclass, int targetDepth, BufferedImageType imageType) {
        ++lastID;
        VisualID id = new VisualID(lastID);
        return new Visual(vclass, targetDepth, imageType, id);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

    private void writeObject(@NotNull ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }
}
