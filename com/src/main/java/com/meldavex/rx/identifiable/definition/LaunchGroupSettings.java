/*
 * Keeps a launch group definition as a versioned, ACL-guarded setting whose id is the wrapped
 * element's id. The create overloads fill the shared Settings fields. They then attach either a
 * given element or a freshly created one with a random id.
 */
package com.meldavex.rx.identifiable.definition;

import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

@XmlType(name = "launch-group-settings")
@XmlRootElement(name = LaunchGroupSettings.LOCAL_NAME)
public class LaunchGroupSettings extends Settings {
  public static LaunchGroupSettings create(RxAclElement acl) {
    return create(acl, LaunchGroupConfigElement.create());
  }
  
  /**
   * Version starts at 0, deleted at false and lastModified at the current time in milliseconds.
   * Entries differ here: their lastModified carries an rxVersion.
   */
  public static LaunchGroupSettings create(RxAclElement acl, LaunchGroupConfigElement element) {
    LaunchGroupSettings settings = new LaunchGroupSettings();
    settings.setAcl(acl);
    settings.setVersion(0);
    settings.setLastModified(System.currentTimeMillis());
    settings.setDeleted(false);
    settings.setElement(element);
    return settings;
  }
  
  /**
   * Delegates to the element, so calling this method or setId before an element is set throws a
   * NullPointerException.
   */
  @Override
  public UUID getId() {
    return launchGroup.getId();
  }
  
  @Override
  public void setId(UUID id) {
    launchGroup.setId(id);
  }
  
  @Override
  public LaunchGroupConfigElement getElement() {
    return launchGroup;
  }
  
  public void setElement(LaunchGroupConfigElement element) {
    launchGroup = element;
  }
  
  
  public static final String LOCAL_NAME = "launch-group-settings";
  @XmlElement(name = "launch-group-config")
  private LaunchGroupConfigElement launchGroup;

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    LaunchGroupSettings that = (LaunchGroupSettings)o;

    // Compares the elements null-safely once the inherited checks pass.
    return !(launchGroup != null ? !launchGroup.equals(that.launchGroup) : that.launchGroup != null);

  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (launchGroup != null ? launchGroup.hashCode() : 0);
    return result;
  }
}
