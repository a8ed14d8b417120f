/*
 * Maps the settings-file XML root, with its version attribute, to SettingsFile, and builds a
 * versioned file by letting each settings entry add itself.
 */
package com.meldavex.rx.identifiable.xml;

import com.meldavex.rx.identifiable.definition.SettingsFile;
import com.meldavex.rx.identifiable.definition.SettingsFileEntry;

import java.util.List;

import javax.xml.bind.JAXBContext;

import org.jetbrains.annotations.NotNull;

class SettingsFileHandler extends FileHandler<SettingsFile> {
    SettingsFileHandler(JAXBContext context) {
        super(context);
    }

    @Override
    @NotNull
    public String getRootElementName() {
        return "settings-file";
    }

    @Override
    public String getVersionAttributeName() {
        return "version";
    }

    @Override
    public Class<SettingsFile> getElementType() {
        return SettingsFile.class;
    }

    public SettingsFile createFile(String version, List<SettingsFileEntry> elements) {
        SettingsFile file = SettingsFile.create(version);
        for(SettingsFileEntry element : elements) {
            // The entry, not the file, performs the add, so how each entry is stored depends on
            // its own type; entries are applied in list order.
            element.addEntry(file);
        }
        return file;
    }
}
