/*
 * Wraps one user status element in a Settings record that is marshalled to XML as the
 * user-status-settings root element. Every factory ends in the two-argument create, which stamps a
 * fresh record. The id is not stored here: getId and setId read and write the wrapped element's
 * id, so the element must be set before either is called.
 */
package com.meldavex.rx.identifiable.definition;

import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

/**
 * UserStatusSettings.java<br/>
 * This class holds the settings for the User Status Bar.
 */
@XmlType(name = "user-status-settings")
@XmlRootElement(name = "user-status-settings")
public class UserStatusSettings extends Settings
{
  public static final String LOCAL_NAME = "user-status-settings";

  /**
   * Pairs the ACL from RxAclElement.createSystemWithR with the element from
   * UserStatusElement.createDefault, whereas create(acl) uses UserStatusElement.create instead.
   */
  public static UserStatusSettings createDefault() {
    return create(RxAclElement.createSystemWithR(), UserStatusElement.createDefault());
  }

  public static UserStatusSettings create(RxAclElement acl) {
    return create(acl, UserStatusElement.create());
  }

  /**
   * @param acl The ACL to set
   * @param userStatus The user status element.
   * @return An initialized UserStatusSettings
   */
  public static UserStatusSettings create(RxAclElement acl, UserStatusElement userStatus) {
    // Each new record starts at version 0 and not deleted, with lastModified taken from the
    // current wall-clock time in milliseconds.
    UserStatusSettings settings = new UserStatusSettings();
    settings.setAcl(acl);
    settings.setVersion(0);
    settings.setLastModified(System.currentTimeMillis());
    settings.setDeleted(false);
    settings.setElement(userStatus);
    return settings;
  }

  @XmlElement(name = "user-status")
  private UserStatusElement userStatus;

  @Override
  public UserStatusElement getElement() {
    return userStatus;
  }

  public void setElement(UserStatusElement userStatus) {
    this.userStatus = userStatus;
  }

  @Override
  public UUID getId() {
    return userStatus.getId();
  }

  @Override
  public void setId(UUID id) {
    userStatus.setId(id);
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    UserStatusSettings that = (UserStatusSettings) o;

    return userStatus != null ? userStatus.equals(that.userStatus) : that.userStatus == null;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (userStatus != null ? userStatus.hashCode() : 0);
    return result;
  }
}
