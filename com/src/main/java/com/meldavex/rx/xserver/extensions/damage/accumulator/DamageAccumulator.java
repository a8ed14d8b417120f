/*
 * Base for the four accumulator kinds. factory picks a kind from the damage report level. Each
 * accumulator holds the accessor that receives its notifications. sendAllBoxes reports a region
 * box by box, marking every box but the last as having more to come.
 */
package com.meldavex.rx.xserver.extensions.damage.accumulator;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.dix.structures.box.BoxWriter;
import com.meldavex.rx.xserver.extensions.damage.structures.DamageReportLevel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DamageAccumulator implements IDamageAccumulator {
    @OmitFromEqualsAndHashCode
    protected final IDamageAccumulatorAccessor accessor;

    @NotNull
    public static IDamageAccumulator factory(@NotNull DamageReportLevel level, IDamageAccumulatorAccessor pAccessor){
        IDamageAccumulator accumulator;
        switch(level){
            case RawRectangles:
                accumulator = new RawAccumulator(pAccessor);
                break;
            case DeltaRectangles:
                accumulator = new DeltaAccumulator(pAccessor);
                break;
            case BoundingBox:
                accumulator = new BoundingAccumulator(pAccessor);
                break;
            case NonEmpty:
                accumulator = new NonEmptyAccumulator(pAccessor);
                break;
            default:
                // Reached only if the enum gains a level that this switch does not handle.
                throw new IllegalArgumentException("Unknown damage level: " + level);
        }
        return accumulator;
    }

    protected DamageAccumulator(IDamageAccumulatorAccessor pAccessor){
        accessor = pAccessor;
    }


    @Override
    public boolean equals(@Nullable Object o) {
        // At this level, any two accumulators of the same class are equal, and subclasses add
        // their own fields.
        return this == o || !(o == null || getClass() != o.getClass());
    }

   @Override
    public int hashCode() {
        return getClass().hashCode();
    }

    protected void sendAllBoxes(@NotNull Region region) {
        // One box is held back so that the last box can be sent with false. For example, boxes A,
        // B and C send A true, B true and C false, and an empty region sends nothing.
        BoxWriter previousBox = null;

        for(Box box : region) {
            if(previousBox == null) {
                previousBox = new BoxWriter(box);
                continue;
            }
            accessor.sendDamageNotify(previousBox, true);
            // The same writer is passed on every call and then overwritten, so the accessor must
            // use the box before it returns and must not keep it.
            previousBox.copy(box);
        }
        if(previousBox != null) {
            accessor.sendDamageNotify(previousBox, false);
        }
    }
}
