/*
 * Maps the user-key-sources-file XML root, with its version attribute, to UserKeySourcesFile, and
 * builds a versioned file holding the given user key source elements.
 */
package com.meldavex.rx.identifiable.xml;

import com.meldavex.rx.identifiable.definition.UserKeySourceElement;
import com.meldavex.rx.identifiable.definition.UserKeySourcesFile;

import java.util.List;

import javax.xml.bind.JAXBContext;

import org.jetbrains.annotations.NotNull;

class UserKeySourcesFileHandler extends FileHandler<UserKeySourcesFile> {
    UserKeySourcesFileHandler(JAXBContext context) {
        super(context);
    }

    @Override
    @NotNull
    public String getRootElementName() {
        return "user-key-sources-file";
    }

    @Override
    public String getVersionAttributeName() {
        return "version";
    }

    @Override
    public Class<UserKeySourcesFile> getElementType() {
        return UserKeySourcesFile.class;
    }

    public UserKeySourcesFile createFile(String version, List<UserKeySourceElement> elements) {
        UserKeySourcesFile file = UserKeySourcesFile.create(version);
        // The elements themselves are appended in list order; an empty list leaves the file with
        // no sources.
        file.getUserKeySources().addAll(elements);
        return file;
    }
}
