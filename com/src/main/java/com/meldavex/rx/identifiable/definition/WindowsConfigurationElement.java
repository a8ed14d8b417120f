/*
 * Holds the Windows domain name as a required XML element, with equality and hashing based on the
 * domain alone.
 */
package com.meldavex.rx.identifiable.definition;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

/**
 * Windows domain login settings, bound to XML.
 */
@XmlType(name = "windows-configuration")
public class WindowsConfigurationElement implements Serializable {
  @XmlElement(name = "domain", required = true)
  private String domain;

  /**
   * Defaults to an empty domain, which means the local computer.
   */
  public static WindowsConfigurationElement create() {
    WindowsConfigurationElement element = new WindowsConfigurationElement();
    element.setDomain("");
    return element;
  }

  public String getDomain() {
    return domain;
  }

  public void setDomain(String domain) {
    this.domain = domain;
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    WindowsConfigurationElement that = (WindowsConfigurationElement) o;

    // A null domain equals only another null domain, and the getClass check keeps subclasses from
    // equaling this class.
    return domain != null ? domain.equals(that.domain) : that.domain == null;
  }

  @Override
  public int hashCode() {
    // Matches equals: equal domains give equal hashes, and a null domain hashes to 0.
    return domain != null ? domain.hashCode() : 0;
  }
}
