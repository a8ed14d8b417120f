/*
 * Maps the host-nodes-file XML root, carrying a version attribute, to HostNodesFile, and builds a
 * versioned file from host node elements.
 */
package com.meldavex.rx.identifiable.xml;

import com.meldavex.rx.identifiable.definition.HostNodeElement;
import com.meldavex.rx.identifiable.definition.HostNodesFile;

import java.util.List;

import javax.xml.bind.JAXBContext;

import org.jetbrains.annotations.NotNull;

class HostNodesFileHandler extends FileHandler<HostNodesFile> {
    HostNodesFileHandler(JAXBContext context) {
        super(context);
    }

    @Override
    public String getRootElementName() {
        return "host-nodes-file";
    }

    @Override
    public String getVersionAttributeName() {
        return "version";
    }

    @Override
    @NotNull
    public Class<HostNodesFile> getElementType() {
        return HostNodesFile.class;
    }

    public HostNodesFile createFile(String version, List<HostNodeElement> elements) {
        HostNodesFile file = HostNodesFile.create(version);
        // The given elements are added themselves, in list order, not copied or converted first;
        // an empty list leaves the node list empty.
        file.getNodes().addAll(elements);
        return file;
    }
}
