package com.meldavex.rx.xserver.dix.device.feedback;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.dix.device.DeviceInt;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * BaseType for all feedback controllers.
 */
public abstract class FeedbackStructure implements Serializable {
  protected final FeedbackStructureType type;
  
  @OmitFromEqualsAndHashCode // device is info related to feedback, therefore it must not be contained in a checksum to compare
  protected final DeviceInt device;

  
  
  /**
   * @param type Cannot be changed for subclasses, therefore the only setter is this constructor. 
   */
  public FeedbackStructure( FeedbackStructureType type, DeviceInt device ) {
    this.type = type;
    this.device = device;
    this.ctrl = null;
  }
  
  public FeedbackStructureType getType() {
    return type;
  }
  
  private ControlStructure ctrl;
  
  public boolean hasCtrl() {
    return ctrl != null;
  }
  
  /**
   * @return The ctrl is optional; call this only when it is known to be set, eg. after {@link #ctrlProc}.
   */
  public @NotNull ControlStructure getCtrl() {
    // The assert only fires with assertions enabled; otherwise an unset control is returned as
    // null.
    assert this.ctrl != null;
    return ctrl;
  }
  
  /**
   * @param newControl non-null object containing new values for attributes for the controls defined in the feedback.
   */
  public final void ctrlProc( @NotNull ControlStructure newControl ) {
    // Replaces any earlier control with the given reference.
    this.ctrl = newControl;
  }
  
  
  /**
   * Compares type and control; the device is not part of the comparison.
   */
  @Override
  public boolean equals( Object o ) {
    if( this == o ) return true;
    if( o == null || getClass() != o.getClass() ) return false;

    FeedbackStructure that = (FeedbackStructure) o;

    // Two unset controls count as equal; the device never takes part.
    return !(ctrl != null ? !ctrl.equals(that.ctrl) : that.ctrl != null) && type == that.type;

  }
  
  @Override
  public int hashCode() {
    // Matches equals: type and control only.
    int result = type.hashCode();
    result = 31 * result + (ctrl != null ? ctrl.hashCode() : 0);
    return result;
  }
}
