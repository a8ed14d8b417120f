/*
 * Wraps a launch group definition as a settings-file entry kept in a SettingsFile's launch-group
 * list. The inherited SettingsFileEntryNamed flow uses the protected hooks in two ways: to create
 * a LaunchGroupSettings for a default user, or to point an existing one at this entry's element.
 * getEntryType tags the entry as LAUNCH_GROUPS.
 */
package com.meldavex.rx.identifiable.definition;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

@XmlType(name = "client-group-entry")
@XmlRootElement(name = LaunchGroupEntry.LOCAL_NAME)
public class LaunchGroupEntry extends SettingsFileEntryNamed<LaunchGroupSettings, LaunchGroupConfigElement> {
  /**
   * Sets lastModified from the given rxVersion rather than the clock.
   * LaunchGroupConfigElement.addEntry calls this method.
   */
  public static LaunchGroupEntry create(LaunchGroupConfigElement element, long rxVersion) {
    LaunchGroupEntry entry = new LaunchGroupEntry();
    entry.setLastModified(rxVersion);
    entry.setElement(element);
    return entry;
  }
  
  @Override
  public LaunchGroupConfigElement getElement() {
    return launchGroup;
  }
  
  @Override
  public void setElement(LaunchGroupConfigElement element) {
    launchGroup = element;
  }
  
  @Override
  public void addEntry(SettingsFile settingsFile) {
    settingsFile.getLaunchGroups().add(this);
  }
  
  @Override
  protected LaunchGroupSettings createSettingFromEntryElement(RxPrincipal defaultUser) {
    return LaunchGroupSettings.create(RxAclElement.create(defaultUser),getElement());
  }
  
  /**
   * Replaces the setting's element reference with this entry's element. Nothing is merged or
   * copied, so both then share one object.
   */
  @Override
  protected void updateSettingFromEntryElement(LaunchGroupSettings setting) {
    setting.setElement(getElement());
  }
  
  @Override
  protected Class<LaunchGroupSettings> getSettingsTypeClass() {
    return LaunchGroupSettings.class;
  }
  
  @Override
  public SettingsFileEntryType getEntryType() {
    return SettingsFileEntryType.LAUNCH_GROUPS;
  }


  public static final String LOCAL_NAME = "client-group-entry";
  @XmlElement(name = "launch-group-config", required = true)
  private LaunchGroupConfigElement launchGroup;

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    LaunchGroupEntry that = (LaunchGroupEntry)o;

    // Matches only when the inherited fields match and both launchGroup fields are either null or
    // equal.
    return !(launchGroup != null ? !launchGroup.equals(that.launchGroup) : that.launchGroup != null);

  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (launchGroup != null ? launchGroup.hashCode() : 0);
    return result;
  }
}
