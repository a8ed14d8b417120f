package com.meldavex.rx.xserver.extensions.damage.accumulator;

import com.meldavex.rx.xserver.dix.structures.box.Box;

import java.io.Serializable;

public interface IDamageAccumulatorAccessor extends Serializable {

    /**
     * Send DamageNotify event to client
     * @param box     Box of smallest rectangle containing damaged pixels
     * @param isMoreCome     True if more Damage events on this resource will follow.
     */
    void sendDamageNotify(Box box, boolean isMoreCome);

    /**
     * Geometry of the damaged drawable. NonEmptyAccumulator reports it moved to the origin.
     */
    Box getGeometry();
}
