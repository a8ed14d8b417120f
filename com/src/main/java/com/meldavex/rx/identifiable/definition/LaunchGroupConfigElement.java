/*
 * Defines a launch group: a named element with an id, holding an ordered list of references to
 * launch items and an auto-start flag. It adds itself to a SettingsFile as a LaunchGroupEntry. It
 * also rewrites its references when ids are replaced or munged.
 */
package com.meldavex.rx.identifiable.definition;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.NotNull;

@XmlType(name = "client-group-config")
public class LaunchGroupConfigElement extends DefinitionElement {

  /**
   * Each call draws a fresh random UUID. The name comes from a resource lookup rather than a
   * literal.
   */
  public static LaunchGroupConfigElement create() {
    LaunchGroupConfigElement element = new LaunchGroupConfigElement();
    element.setId(UUID.randomUUID());
    element.setName(DefinitionElement.getResourceString("LaunchGroupP_VALUE_NewLaunchGroupTitle"));
    return element;
  }

  @Override
  public void addEntry(SettingsFile file, long rxVersion) {
    file.getLaunchGroups().add(LaunchGroupEntry.create(this, rxVersion));
  }

  @NotNull
  public List<DefinitionRefElement> getLaunchItems() {
    return launchItems;
  }

  public boolean isAutoStart() {
    return autoStart;
  }

  public void setAutoStart(boolean autoStart) {
    this.autoStart = autoStart;
  }
  
  /**
   * Passes only the launch item references to fixReference; the element's own id is left as it is
   * here.
   */
  @Override
  public void fixUpReferences(UUID newUUID, UUID oldUUID, String resourceSetId) {
    for (DefinitionRefElement nextRef : launchItems) {
      fixReference(nextRef, newUUID, oldUUID, resourceSetId);
    }
  }
  
  /**
   * Runs the inherited step first. Then each reference id is replaced by SettingsFile.mungeUUID
   * applied to it with the same resourceSetId.
   */
  @Override
  public void mungeUUID(UUID resourceSetId) {
    super.mungeUUID(resourceSetId);
    for (DefinitionRefElement nextRef : launchItems) {
      nextRef.setId(SettingsFile.mungeUUID(nextRef.getId(), resourceSetId));
    }
  }
  

  public static final String LOCAL_NAME = "launch-group-config";

  @XmlElement(name = "launch-item-ref")
  @XmlElementWrapper(name = "launch-group-refs")
  @NotNull
  private final List<DefinitionRefElement> launchItems = new ArrayList<>();

  @XmlElement(name = "auto-start", required = true)
  private boolean autoStart;

  /**
   * List.equals is order-sensitive, so the same launch items in a different order make two groups
   * unequal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    LaunchGroupConfigElement that = (LaunchGroupConfigElement)o;

    return autoStart == that.autoStart &&
        launchItems.equals(that.launchItems);

  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + launchItems.hashCode();
    result = 31 * result + (autoStart ? 1 : 0);
    return result;
  }
}
