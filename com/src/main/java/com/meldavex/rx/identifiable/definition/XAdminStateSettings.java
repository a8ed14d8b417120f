/*
 * Wraps one X administrator state element in a Settings record that is marshalled as the
 * x-administrator-state-settings root element. The one-argument create builds a fresh element,
 * already seeded with the built-in font collections, and hands it to the two-argument create. That
 * method stamps version 0, the current time and not deleted, then stores the element. The record
 * keeps no id of its own: getId and setId pass through to the element, so the element must be set
 * first.
 */
package com.meldavex.rx.identifiable.definition;

import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

/**
 * XAdminStateSettings.java <br/> This class holds the settings for the X Administrator State.
 */
@XmlType(name = "x-administrator-state-settings")
@XmlRootElement(name = "x-administrator-state-settings")
public class XAdminStateSettings extends Settings
{
  public static final String LOCAL_NAME = "x-administrator-state-settings";

  @XmlElement(name = "x-administrator-state")
  private XAdminStateElement xAdminState;

  /**
   * @param acl The ACL to set
   * @return An initialized XAdminStateSettings
   */
  public static XAdminStateSettings create(RxAclElement acl)
  {
    return create(acl, XAdminStateElement.create());
  }

  /**
   * @param acl The ACL to set
   * @param xAdminState The XAdministratorState
   * @return An initialized XAdminStateSettings
   */
  public static XAdminStateSettings create(RxAclElement acl, XAdminStateElement xAdminState)
  {
    XAdminStateSettings settings = new XAdminStateSettings();
    settings.setAcl(acl);
    settings.setVersion(0);
    settings.setLastModified(System.currentTimeMillis());
    settings.setDeleted(false);
    settings.setElement(xAdminState);
    return settings;
  }


  @Override
  public UUID getId()
  {
    return xAdminState.getId();
  }

  @Override
  public void setId(UUID id)
  {
    xAdminState.setId(id);
  }

  @Override
  public XAdminStateElement getElement()
  {
    return xAdminState;
  }

  public void setElement(XAdminStateElement xAdministratorState)
  {
    this.xAdminState = xAdministratorState;
  }

  @Override
  public boolean equals(@Nullable Object o)
  {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    if (!super.equals(o))
      return false;

    XAdminStateSettings that = (XAdminStateSettings) o;

    // Two records that both lack an element compare equal on this field, while a record with an
    // element never equals one without.
    return xAdminState != null ? xAdminState.equals(that.xAdminState) : that.xAdminState == null;
  }

  @Override
  public int hashCode()
  {
    int result = super.hashCode();
    // A missing element contributes 0 to the hash.
    result = 31 * result + (xAdminState != null ? xAdminState.hashCode() : 0);
    return result;
  }
}
