/*
 * Read-only table row for one keycode: the virtual key and location it maps to, wrapped together
 * with a reserved flag in a KeyOrReservedRowEntry, and the keysyms for the four Shift and AltGr
 * combinations. The Property constants name each column for the binding layer, and since all
 * fields are final with no setters, changing a mapping means building a new row.
 */
package com.meldavex.rx.xmanager.present.keyboardmap;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.xserver.dix.device.XKeySym;
import com.meldavex.rx.xserver.dix.device.keymaps.VirtualKeyAndLocation;

public class KeyMappedRowBean extends AbstractBean {
  /**
   * Each name string follows the bean naming of a getter below, as "shiftedAltGr" does for
   * getShiftedAltGr.
   */
  public static final Property<KeyMappedRowBean, Integer> KEYCODE = Property.get(KeyMappedRowBean.class, Integer.class, "keycode");
  public static final Property<KeyMappedRowBean, KeyOrReservedRowEntry> MAPPED_KEY = Property.get(KeyMappedRowBean.class, KeyOrReservedRowEntry.class, "mappedKey");
  public static final Property<KeyMappedRowBean, XKeySym> UNSHIFTED = Property.get(KeyMappedRowBean.class, XKeySym.class, "unshifted");
  public static final Property<KeyMappedRowBean, XKeySym> SHIFTED = Property.get(KeyMappedRowBean.class, XKeySym.class, "shifted");
  public static final Property<KeyMappedRowBean, XKeySym> UNSHIFTED_ALT_GR = Property.get(KeyMappedRowBean.class, XKeySym.class, "unshiftedAltGr");
  public static final Property<KeyMappedRowBean, XKeySym> SHIFTED_ALT_GR = Property.get(KeyMappedRowBean.class, XKeySym.class, "shiftedAltGr");
  private final int keycode;
  private final KeyOrReservedRowEntry mappedKey;
  private final XKeySym unshifted;
  private final XKeySym shifted;
  private final XKeySym unshiftedAltGr;
  private final XKeySym shiftedAltGr;

  public KeyMappedRowBean(final int keycode, final VirtualKeyAndLocation mappedKey, final boolean reserved,
          final XKeySym unshifted, final XKeySym shifted, final XKeySym unshiftedAltGr, final XKeySym shiftedAltGr) {
    this.keycode = keycode;
    // The key and its reserved flag are wrapped into one value, so the MAPPED_KEY column carries
    // both together.
    this.mappedKey = new KeyOrReservedRowEntry(mappedKey, reserved);
    this.unshifted = unshifted;
    this.shifted = shifted;
    this.unshiftedAltGr = unshiftedAltGr;
    this.shiftedAltGr = shiftedAltGr;
  }

  public final int getKeycode() {
    return keycode;
  }

  public final KeyOrReservedRowEntry getMappedKey() {
    return mappedKey;
  }

  public final XKeySym getUnshifted() {
    return unshifted;
  }

  public final XKeySym getShifted() {
    return shifted;
  }

  public final XKeySym getUnshiftedAltGr() {
    return unshiftedAltGr;
  }

  public final XKeySym getShiftedAltGr() {
    return shiftedAltGr;
  }

}
