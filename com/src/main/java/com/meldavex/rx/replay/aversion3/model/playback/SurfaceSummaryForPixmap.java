/*
 * Summarizes pixmaps sharing one width x height x depth. The size is computed once from the row
 * stride. Each image passed to addImage is counted under the hash of its bytes. Instance and
 * duplicate totals are derived from those counts rather than stored, and each add fires events
 * with the before and after values.
 */
package com.meldavex.rx.replay.aversion3.model.playback;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.util.SkipPropertyCheck;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;
import com.meldavex.rx.xserver.dix.structures.ServerImageFormats;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class SurfaceSummaryForPixmap
    extends AbstractIdentifiableModel
{
    public static final int BYTES_PER_KB = 1024;

    /**
     * Row stride in bytes times height, divided by 1024. Starting from 1.0f makes every step float
     * arithmetic, so stride*height cannot overflow int. For example, a stride of 400 and a height
     * of 100 give 40000/1024 ≈ 39.06.
     */
    public static float calcMB(final int width, final int height, final int depth) {
        return 1.0f * (ServerImageFormats.instance.stride(width, depth)) * height / BYTES_PER_KB;
    }

    /**
     * Description, instances and duplicates have no backing field; their getters compute the
     * value.
     */
    @SkipPropertyCheck(checkGetter = true)
    public static final Property<SurfaceSummaryForPixmap, String> DESCRIPTION = Property.get(SurfaceSummaryForPixmap.class, String.class, "description");
    public static final Property<SurfaceSummaryForPixmap, Integer> WIDTH = Property.get(SurfaceSummaryForPixmap.class, Integer.class, "width");
    public static final Property<SurfaceSummaryForPixmap, Integer> HEIGHT = Property.get(SurfaceSummaryForPixmap.class, Integer.class, "height");
    public static final Property<SurfaceSummaryForPixmap, Integer> DEPTH = Property.get(SurfaceSummaryForPixmap.class, Integer.class, "depth");
    public static final Property<SurfaceSummaryForPixmap, Float> MB = Property.get(SurfaceSummaryForPixmap.class, Float.class, "mb");
    @SkipPropertyCheck(checkGetter = true)
    public static final Property<SurfaceSummaryForPixmap, Integer> INSTANCES = Property.get(SurfaceSummaryForPixmap.class, Integer.class, "instances");
    @SkipPropertyCheck(checkGetter = true)
    public static final Property<SurfaceSummaryForPixmap, Integer> DUPLICATES = Property.get(SurfaceSummaryForPixmap.class, Integer.class, "duplicates");

    private final int width;
    private final int height;
    private final int depth;
    private final float mb;

    /**
     * Keys are Arrays.hashCode of image bytes and values are how often each was added. Different
     * contents whose hashes collide are counted as the same image.
     */
    private final Map<Integer, Integer> countsByHash;

    public SurfaceSummaryForPixmap(final int width, final int height, final int depth) {
        super(UUID.randomUUID(), width + "x" + height + "x" + depth);
        this.width = width;
        this.height = height;
        this.depth = depth;
        this.mb = calcMB(width, height, depth);
        this.countsByHash = new HashMap<Integer, Integer>();
    }

    public String getDescription() {
        return getName();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getDepth() {
        return depth;
    }

    public float getMb() {
        return mb;
    }

    /**
     * Sums every count, so the cost grows with the number of distinct hashes on each call.
     */
    public int getInstances() {
        int result = 0;
        for (Map.Entry<Integer, Integer> entry : countsByHash.entrySet()) {
            result += entry.getValue();
        }
        return result;
    }

    /**
     * For example, adding A, A, B gives 3 instances and 2 keys, so 1 duplicate.
     */
    public int getDuplicates() {
        return getInstances() - countsByHash.keySet().size();
    }

    public void addImage(final byte[] image) {
        // Totals are captured before the map changes so events report old and new values.
        final int tempInstances = getInstances();
        final int tempDuplicates = getDuplicates();

        // Arrays.hashCode returns 0 for a null array, so null images share one key.
        final Integer hash = Arrays.hashCode(image);

        final Integer count = countsByHash.get(hash);
        // A first occurrence stores 1.
        countsByHash.put(hash, count == null ? 1 : count + 1);

        // Instances rise by one on every call. Duplicates rise only when the hash was already
        // present.
        firePropertyChange(INSTANCES, tempInstances, tempInstances + 1);
        if (count != null) {
            firePropertyChange(DUPLICATES, tempDuplicates, tempDuplicates + 1);
        }
    }
}
