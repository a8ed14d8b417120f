/*
 * Holds the PAM service name as a serializable, XML-bound value. create gives a ready element with
 * an empty name, while the no-argument constructor leaves the name null until the XML binding or a
 * setter fills it. Equality and hashing go by the service name alone.
 */
package com.meldavex.rx.identifiable.definition;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

/**
 * PAM login settings, bound to XML.
 */
@XmlType(name = "pam-configuration")
public class PamConfigurationElement implements Serializable {
  @XmlElement(name = "service-name", required = true)
  private String serviceName;

  /**
   * Defaults to an empty service name.
   */
  public static PamConfigurationElement create() {
    PamConfigurationElement element = new PamConfigurationElement();
    // An empty string, so a created element is not equal to one built with new, whose name stays
    // null.
    element.setServiceName("");
    return element;
  }

  public String getServiceName() {
    return serviceName;
  }

  public void setServiceName(String serviceName) {
    this.serviceName = serviceName;
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    PamConfigurationElement that = (PamConfigurationElement) o;

    return serviceName != null ? serviceName.equals(that.serviceName) : that.serviceName == null;
  }

  @Override
  public int hashCode() {
    // A null name hashes to 0, the same as an empty name, though those two elements are unequal.
    return serviceName != null ? serviceName.hashCode() : 0;
  }
}
