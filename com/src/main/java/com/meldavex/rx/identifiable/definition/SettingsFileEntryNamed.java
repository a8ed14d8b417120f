/*
 * Adds name access to settings file entries whose element is a DefinitionElement, and reads and
 * writes the name directly on the element instead of keeping a copy.
 */
package com.meldavex.rx.identifiable.definition;

import javax.xml.bind.annotation.XmlType;

/**
 * A settings file entry whose element is a named definition. The name, like the id, lives on the
 * element.
 */
@XmlType(name = "settings-file-entry-named")
public abstract class SettingsFileEntryNamed<SettingsType extends Settings, ElementType extends DefinitionElement>
        extends SettingsFileEntry<SettingsType, ElementType> {

    /**
     * Redeclared so that the element of a raw entry is still a DefinitionElement.
     */
    @Override
    public abstract ElementType getElement();

    /**
     * The element must already be set, because the entry never stores the name itself.
     */
    public String getName() {
        return getElement().getName();
    }

    public void setName(final String name) {
        getElement().setName(name);
    }
}
