/*
 * Holds six lists of UUIDs under one identifiable element, and each list is marshalled as repeated
 * XML elements under its own name. The lists are final and start empty, so they are never null.
 * Callers change them in place through the getters, which return the live lists; create relies on
 * this to seed the font collections. Equality and hash code combine the superclass state with
 * every list, and the list comparison is order-sensitive.
 */
package com.meldavex.rx.identifiable.definition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@XmlType(name = "x-administrator-state")
public class XAdminStateElement extends IdentifiableElement
{
  public static final String LOCAL_NAME = "x-administrator-state";

  public static XAdminStateElement create()
  {
    XAdminStateElement element = new XAdminStateElement();

    element.setId(UUID.randomUUID());

    // Start out with the built-in font collections.
    List<UUID> fontCollections = element.getFontCollections();
    Collection<UUID> builtInFontCollections = BuiltInFontFactory.BUILT_IN_FONT_COLLECTION_IDS;
    // The list is empty at this point, so after addAll it holds exactly the built-in collection
    // IDs, in the order the collection iterates them.
    fontCollections.addAll(builtInFontCollections);

    return element;
  }

  @XmlElement(name = "registered-node-id")
  @NotNull
  private final List<UUID> registeredNodes = new ArrayList<>();

  @XmlElement(name = "x-client-id")
  @NotNull
  private final List<UUID> xClients = new ArrayList<>();

  @XmlElement(name = "x-session-id")
  @NotNull
  private final List<UUID> sessions = new ArrayList<>();

  @XmlElement(name = "color-scheme-id")
  @NotNull
  private final List<UUID> colorSchemes = new ArrayList<>();

  @XmlElement(name = "font-collection-id")
  @NotNull
  private final List<UUID> fontCollections = new ArrayList<>();

  @XmlElement(name = "host-key-id")
  @NotNull
  private final List<UUID> hostKeys = new ArrayList<>();

  @NotNull
  public List<UUID> getRegisteredNodes()
  {
    return registeredNodes;
  }

  @NotNull
  public List<UUID> getXClients()
  {
    return xClients;
  }

  @NotNull
  public List<UUID> getSessions()
  {
    return sessions;
  }

  @NotNull
  public List<UUID> getColorSchemes()
  {
    return colorSchemes;
  }

  @NotNull
  public List<UUID> getFontCollections()
  {
    return fontCollections;
  }

  @NotNull
  public List<UUID> getHostKeys()
  {
    return hostKeys;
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

    XAdminStateElement that = (XAdminStateElement) o;

    // Uses List.equals, so the same IDs in a different order, or with a different count of
    // duplicates, make the elements unequal.
    return colorSchemes.equals(that.colorSchemes) && fontCollections.equals(that.fontCollections) &&
        hostKeys.equals(that.hostKeys) && sessions.equals(that.sessions) &&
        registeredNodes.equals(that.registeredNodes) && xClients.equals(that.xClients);
  }

  @Override
  public int hashCode()
  {
    int result = super.hashCode();
    // The lists are folded in a different order than equals checks them, which is harmless because
    // hashing only needs equal objects to give equal results.
    result = 31 * result + xClients.hashCode();
    result = 31 * result + sessions.hashCode();
    result = 31 * result + registeredNodes.hashCode();
    result = 31 * result + colorSchemes.hashCode();
    result = 31 * result + fontCollections.hashCode();
    result = 31 * result + hostKeys.hashCode();
    return result;
  }
}
