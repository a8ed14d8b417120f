package com.meldavex.rx.xserver.dix.window.shape;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.dix.structures.box.BoxWriter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base implementation of the core bounding and clip regions.
 */
public abstract class CoreRegion implements IShapeableRegion {
    /**
     * Pointer to the window that owns this instance.
     */
    @OmitFromEqualsAndHashCode
    protected final IShapeableRegionAccessor window;

    /**
     * Default storage for the region at the origin.
     */
    @NotNull
    protected final BoxWriter defaultBox;

    /**
     * Collection for manipulating the effective region.
     */
    @NotNull
    protected final RegionWriter defaultRegion;

    /**
     * @param window Window owning this object.
     */
    public CoreRegion(IShapeableRegionAccessor window) {
        // Excluded from equals and hashCode, so regions of different windows compare equal when
        // their boxes and regions match.
        this.window = window;

        defaultBox = new BoxWriter();
        // Filled only by updateDefault, from defaultBox.
        defaultRegion = RegionFactory.getInstance().createRegionWriter();
    }

    /**
     * Compares defaultBox and defaultRegion of the two instances.
     *
     * @param obj Instance to compare with this instance.
     * @return Returns true if defaultBox and defaultRegion of the two
     * windows are equivalent.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        final CoreRegion that = (CoreRegion) obj;

        // Only box and region are compared; the owning window is ignored.
        return defaultBox.equals(that.defaultBox) && defaultRegion.equals(that.defaultRegion);
    }

    @Override
    public int hashCode() {
        int result = defaultBox.hashCode();
        result = 31 * result + defaultRegion.hashCode();
        return result;
    }

    /**
     * @return Default shape as a box.
     */
    @Override
    @NotNull
    public Box getDefault() {
        // Returns the stored box itself, so callers see later updates.
        final BoxWriter defaultBox1 = defaultBox;
        if (defaultBox1 == null) {
            reportNull(0);
        }
        return defaultBox1;
    }

    /**
     * @return Effective region.
     */
    @Override
    @NotNull
    public Region getEffective() {
        // Returns the stored region itself, so callers see later updates.
        final RegionWriter defaultRegion1 = defaultRegion;
        if (defaultRegion1 == null) {
            reportNull(1);
        }
        return defaultRegion1;
    }

    @Nullable
    @Override
    public Region getShape() {
        // Core regions are rectangular only, so there is never a shape.
        return null;
    }

    @Override
    public boolean isShaped() {
        return false;
    }

    @Override
    public void setShape(Region region) {
        // Always throws, because core regions cannot carry a shape.
        throw new IllegalStateException("Shape support is not enabled");
    }

    @Override
    public final void updateDefault() {
        // Order matters: the box is recomputed from the window first, then the region is reset
        // from it. Reversed, the region would keep the previous bounds.
        privateUpdateDefault();
        defaultRegion.reset(defaultBox);
    }

    /**
     * Updates defaultBox based on the position and size of the window.
     */
    protected abstract void privateUpdateDefault();

    private static void reportNull(int i) {
        String methodName;
        switch (i) {
            case 1:
                methodName = "getEffective";
                break;
            default:
                methodName = "getDefault";
                break;
        }
        String s = String.format("@NotNull method %s.%s must not return null",
                "com/meldavex/rx/xserver/dix/window/shape/CoreRegion", methodName);
        throw new IllegalStateException(s);
    }
}
