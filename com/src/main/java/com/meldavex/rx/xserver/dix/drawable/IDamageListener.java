/*
 * Receives reports of damaged areas, given either as one box or as a region.
 */
package com.meldavex.rx.xserver.dix.drawable;

import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.structures.box.Box;

public interface IDamageListener {

    void damageBox(Box box);

    void damageRegion(Region region);
}
