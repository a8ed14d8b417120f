/*
 * Wraps a single DomainElement as a Settings object and delegates its id to the wrapped domain, so
 * the settings and the element share one identifier.
 */
package com.meldavex.rx.identifiable.definition;

import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

@XmlType(name = DomainSettings.LOCAL_NAME)
@XmlRootElement(name = DomainSettings.LOCAL_NAME)
public class DomainSettings extends Settings {
  public static final String LOCAL_NAME = "domain-settings";

  public static DomainSettings create() {
    return create(DomainElement.create());
  }

  /**
   * New settings start at version 0, not deleted, stamped with the current time and given the ACL
   * from RxAclElement.createSystemWithRW.
   */
  public static DomainSettings create(DomainElement element) {
    DomainSettings settings = new DomainSettings();
    settings.setAcl(RxAclElement.createSystemWithRW());
    settings.setVersion(0);
    settings.setLastModified(System.currentTimeMillis());
    settings.setDeleted(false);
    settings.setElement(element);
    return settings;
  }

  @XmlElement(name = DomainElement.LOCAL_NAME)
  private DomainElement domain;

  /**
   * Reads and writes the id through the wrapped domain, so setElement must come first; with no
   * element set, both id accessors throw NullPointerException.
   */
  @Override
  public UUID getId() {
    return domain.getId();
  }

  @Override
  public void setId(UUID id) {
    domain.setId(id);
  }

  @Override
  public DomainElement getElement() {
    return domain;
  }

  public void setElement(DomainElement domain) {
    this.domain = domain;
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    DomainSettings that = (DomainSettings) o;

    // Adds a null-safe comparison of the wrapped domain to the parent's checks.
    return domain != null ? domain.equals(that.domain) : that.domain == null;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (domain != null ? domain.hashCode() : 0);
    return result;
  }
}
