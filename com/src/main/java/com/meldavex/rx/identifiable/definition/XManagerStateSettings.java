package com.meldavex.rx.identifiable.definition;

import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

/**
 * XML definition for X manager state setting information
 */
@XmlType(name = "x-manager-state-settings")
@XmlRootElement(name = "x-manager-state-settings")
public class XManagerStateSettings extends Settings {

  /**
   * Matches the name given in the XmlType and XmlRootElement annotations above.
   */
  public static final String LOCAL_NAME = "x-manager-state-settings";

  @XmlElement(name = "x-manager-state")
  private XManagerStateElement xManagerState;

  /**
   * Construct an X manager state settings object
   *
   * @param acl Access Control List
   * @return X manager state settings object
   */
  public static XManagerStateSettings create(RxAclElement acl) {
    // Uses a freshly created default element, so the settings start with that element's id.
    return create(acl, XManagerStateElement.create());
  }

  /**
   * Construct an X manager state settings object
   *
   * @param acl           Access Control List
   * @param xManagerState X manager state element
   * @return X manager state settings object
   */
  public static XManagerStateSettings create(RxAclElement acl, XManagerStateElement xManagerState) {
    // New settings always start at version 0, not deleted, stamped with the current time.
    XManagerStateSettings settings = new XManagerStateSettings();

    settings.setAcl(acl);
    settings.setVersion(0);
    settings.setLastModified(System.currentTimeMillis());
    settings.setDeleted(false);
    settings.setElement(xManagerState);

    return settings;
  }

  @Override
  public UUID getId() {
    // The id lives on the element, so getId and setId throw NullPointerException until an element
    // is set.
    return xManagerState.getId();
  }

  @Override
  public void setId(UUID id) {
    xManagerState.setId(id);
  }

  @Override
  public XManagerStateElement getElement() {
    return xManagerState;
  }

  public void setElement(XManagerStateElement xManagerState) {
    this.xManagerState = xManagerState;
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    if (!super.equals(o))
      return false;

    XManagerStateSettings that = (XManagerStateSettings) o;

    // Base-class state is compared first; two null elements count as equal.
    return xManagerState != null ? xManagerState.equals(that.xManagerState) : that.xManagerState == null;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (xManagerState != null ? xManagerState.hashCode() : 0);
    return result;
  }
}
