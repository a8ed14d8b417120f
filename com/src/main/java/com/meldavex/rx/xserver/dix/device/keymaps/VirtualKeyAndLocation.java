package com.meldavex.rx.xserver.dix.device.keymaps;

import java.awt.event.KeyEvent;
import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * A key press and its location
 */
public class VirtualKeyAndLocation implements Serializable {
  /**
   * Key and location are compared by reference in equals, so equal pairs must hold the same
   * instances.
   */
  @NotNull
  private final VirtualKey virtualKey;

  @NotNull
  private final KeyLocation location;

  /**
   * Constructor
   *
   * @param virtualKey key extracted from <code>KeyEvent</code>
   * @param location the location of the key
   * @see java.awt.event.KeyEvent#getKeyCode()
   * @see java.awt.event.KeyEvent#getKeyLocation()
   */
  public VirtualKeyAndLocation(@NotNull VirtualKey virtualKey, @NotNull KeyLocation location) {
    this.virtualKey = virtualKey;
    this.location = location;
  }

  /**
   * Convinience constructor taking the key and location from a <code>KeyEvent</code>
   *
   * @param keyEvent The <code>KeyEvent</code> to extract the virtual key and location from.
   */
  public VirtualKeyAndLocation(KeyEvent keyEvent) {
    // Both parts are looked up from the event's key code and key location.
    this(VirtualKey.findByKeyCode(keyEvent.getKeyCode()), KeyLocation.findByValue(keyEvent.getKeyLocation()));
  }

  /** @return the key */
  @NotNull
  public VirtualKey getVirtualKey() {
    return virtualKey;
  }

  /** @return the location of the key */
  @NotNull
  public KeyLocation getLocation() {
    return location;
  }

  /**
   * Returns the local name of the virtual key.
   * @return a presentable <code>String</code> with the virtual key's name and, if not standard, the key's location.
   */
  @Override
  public String toString() {
    // Keys at the standard location show only the key name; any other location is appended in
    // parentheses.
    return virtualKey.getLocalizedName() + (location != KeyLocation.KEY_LOCATION_STANDARD ? " (" + location.getLocalizedName() + ")" : "");
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    VirtualKeyAndLocation that = (VirtualKeyAndLocation) o;

    // Identity comparison matches hashCode, which combines the same two fields.
    return (location == that.location && virtualKey == that.virtualKey);
  }

  @Override
  public int hashCode() {
    int result = virtualKey.hashCode();
    result = 31 * result + location.hashCode();
    return result;
  }
}
