/*
 * Maps the settings-file-rweb XML root, with its version attribute, to SettingsFileForRWeb, and
 * builds a versioned file from settings entries. Unlike the list-based handlers, each entry places
 * itself into the file.
 */
package com.meldavex.rx.identifiable.xml;

import com.meldavex.rx.identifiable.definition.SettingsFileEntry;
import com.meldavex.rx.identifiable.definition.SettingsFileForRWeb;

import java.util.List;

import javax.xml.bind.JAXBContext;

import org.jetbrains.annotations.NotNull;

public class SettingsFileForRWebHandler extends FileHandler<SettingsFileForRWeb> {
    SettingsFileForRWebHandler(JAXBContext context) {
        super(context);
    }

    @Override
    @NotNull
    public String getRootElementName() {
        return "settings-file-rweb";
    }

    @Override
    public String getVersionAttributeName() {
        return "version";
    }

    @Override
    public Class<SettingsFileForRWeb> getElementType() {
        return SettingsFileForRWeb.class;
    }

    public SettingsFileForRWeb createFile(String version, List<SettingsFileEntry> elements) {
        SettingsFileForRWeb file = SettingsFileForRWeb.create(version);
        for(SettingsFileEntry element : elements) {
            // The call runs on the entry with the file passed in, so each entry type decides how
            // it is stored; entries are applied in list order.
            element.addEntry(file);
        }
        return file;
    }
}
