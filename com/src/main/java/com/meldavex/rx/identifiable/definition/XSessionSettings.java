package com.meldavex.rx.identifiable.definition;

import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

/**
 * XML definition for X session setting information
 */
@XmlType(name = "x-session-settings")
@XmlRootElement(name = "x-session-settings")
public class XSessionSettings extends Settings {

  public static final String LOCAL_NAME = "x-session-settings";

  @XmlElement(name = "x-session")
  private XSessionElement xSession;

  /**
   * Construct a built-in X session settings
   *
   * @return X session settings
   */
  public static XSessionSettings createBuiltIn() {
    // Built-in sessions get the admin ACL.
    return create(RxAclElement.createAdmin(), XSessionElement.createBuiltIn());
  }

  /**
   * Construct an X session settings object
   *
   * @param acl Access Control List
   * @return X session setting object
   */
  public static XSessionSettings create(RxAclElement acl) {
    return create(acl, XSessionElement.create());
  }

  /**
   * Construct an X session settings object
   *
   * @param acl      Access Control List
   * @param xSession X session element
   * @return X session setting object
   */
  public static XSessionSettings create(RxAclElement acl, XSessionElement xSession) {
    // New settings always start at version 0, not deleted, stamped with the current time.
    XSessionSettings settings = new XSessionSettings();

    settings.setAcl(acl);
    settings.setVersion(0);
    settings.setLastModified(System.currentTimeMillis());
    settings.setDeleted(false);
    settings.setElement(xSession);

    return settings;
  }

  @Override
  public UUID getId() {
    // The id lives on the element, so both accessors throw NullPointerException until an element
    // is set; setId changes an element that an XSessionEntry may also hold.
    return xSession.getId();
  }

  @Override
  public void setId(UUID id) {
    xSession.setId(id);
  }

  @Override
  public XSessionElement getElement() {
    return xSession;
  }

  public void setElement(XSessionElement xSession) {
    this.xSession = xSession;
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    if (!super.equals(o))
      return false;

    XSessionSettings that = (XSessionSettings) o;

    // Base-class state is compared first; two null elements count as equal.
    return xSession != null ? xSession.equals(that.xSession) : that.xSession == null;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (xSession != null ? xSession.hashCode() : 0);
    return result;
  }
}
