/*
 * Serves as the base for the feedback control classes, which add their own values and extend
 * equals and hashCode.
 */
package com.meldavex.rx.xserver.dix.device.feedback;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.dix.device.DeviceInt;

import java.io.Serializable;

/**
 * BaseType for the control values of a feedback, identified by the feedback id.
 */
public abstract class ControlStructure implements Serializable {
  protected int id;

  @OmitFromEqualsAndHashCode // the device is not part of the control values
  protected final DeviceInt device;

  public ControlStructure( int id, DeviceInt device ) {
    this.id = id;
    this.device = device;
  }

  public int getId() {
    return id;
  }

  /**
   * The id is part of equals and hashCode, so changing it while the object is in a hash set or is
   * a map key leaves it unreachable there.
   */
  public void setId( int id ) {
    this.id = id;
  }

  public DeviceInt getDevice() {
    return device;
  }

  /**
   * Compares the id; the device is not part of the comparison.
   */
  @Override
  public boolean equals( Object o ) {
    if( this == o ) return true;
    if( o == null || getClass() != o.getClass() ) return false;
    // Two controls of the same class and id are equal even when they belong to different devices.
    return id == ((ControlStructure) o).id;
  }

  @Override
  public int hashCode() {
    return id;
  }
}
