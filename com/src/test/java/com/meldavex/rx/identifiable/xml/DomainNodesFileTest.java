/*
 * Round-trips a domain nodes file through its writer and reader, then gives the reader hand-built
 * documents that each break one rule and checks which error comes back. The first test compares
 * the saved and read definitions with DomainNodesFile equality, and also checks the version text,
 * the address lookup and the next free port. The second builds each document with errorOf, which
 * joins the root element, namespace, attributes and body into a string and reads it from memory.
 */
package com.meldavex.rx.identifiable.xml;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meldavex.rx.identifiable.definition.DomainNodeElement;
import com.meldavex.rx.identifiable.definition.DomainNodesFile;
import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.xml.FileContentError;
import com.meldavex.rx.messages.xml.FileNamespaceError;
import com.meldavex.rx.messages.xml.FileVersionError;
import com.meldavex.rx.service.domain.address.DomainAddress;
import com.meldavex.rx.service.node.address.DomainNodeListeningAddress;
import com.meldavex.rx.util.BuildProperties;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The domain nodes file as the node service saves and loads it, through the definition package's JAXB
 * context. The schema it is checked against is the program's own rx-5.3.0.xsd.
 */
class DomainNodesFileTest {

    /**
     * One complete domain node in the element order the schema accepts; it is used only as a body,
     * with its certificate file stripped out.
     */
    private static final String NODE =
            "<rx:domain-node><rx:node-address>22001</rx:node-address><rx:node-private-key-file>n.key</rx:node-private-key-file>"
            + "<rx:domain-address>dc.example</rx:domain-address><rx:domain-certificate-file>d.crt</rx:domain-certificate-file></rx:domain-node>";

    @Test
    void savedFileReadsBackWithItsNodes(@TempDir Path dir) throws Exception {
        DomainAddress domain = DomainAddress.getInstance("dc.example");
        DomainNodesFile saved = DomainNodesFile.createDefault();
        saved.getNodes().add(DomainNodeElement.create(DomainNodeListeningAddress.getInstance(22001),
                new File("node.key"), domain, new File("domain.crt")));
        File path = dir.resolve("domain-nodes.xml").toFile();

        // Written under the per-test temporary folder, which JUnit deletes afterwards.
        new DomainNodesFileWriter().writeToFile(saved, path);
        DomainNodesFile read = new DomainNodesFileReader().readFromFile(path);

        assertEquals(saved, read);
        // The node service's file carries the product version, its build number without grouping.
        String version = BuildProperties.getProductMajorVersion() + "." + BuildProperties.getProductMinorVersion() + "." + BuildProperties.getBuildNumber();
        assertTrue(read.getVersion().endsWith(" " + version), read.getVersion());
        assertEquals(1, read.getNodesByAddress(domain, null).size());
        // The only node listens on 22001, so the first unused port is the one after it.
        assertEquals(22002, read.getFirstUnusedPort());
    }

    @Test
    void fileOfAnotherKindNamespaceVersionOrShapeIsRefused() {
        // Each case changes one thing from a valid empty file: the wrong root element, no version
        // attribute, a foreign namespace, and a namespace that names another version.
        assertInstanceOf(FileContentError.class, errorOf("urn:com:meldavex:rx-5.3.0", "settings-file", " version='1'", ""));
        assertInstanceOf(FileContentError.class, errorOf("urn:com:meldavex:rx-5.3.0", "domain-nodes-file", "", ""));
        assertInstanceOf(FileNamespaceError.class, errorOf("urn:example:nodes", "domain-nodes-file", " version='1'", ""));
        assertInstanceOf(FileVersionError.class, errorOf("urn:com:meldavex:rx-9.0.0", "domain-nodes-file", " version='1'", ""));
        // A node without its certificate file breaks the schema.
        assertInstanceOf(FileContentError.class, errorOf("urn:com:meldavex:rx-5.3.0", "domain-nodes-file", " version='1'",
                NODE.replaceAll("<rx:domain-certificate-file>.*</rx:domain-certificate-file>", "")));
    }

    private static RXError errorOf(String namespace, String root, String attributes, String body) {
        // With namespace urn:example:nodes, root domain-nodes-file, attributes " version='1'" and
        // an empty body, this gives <rx:domain-nodes-file xmlns:rx='urn:example:nodes'
        // version='1'></rx:domain-nodes-file>.
        String xml = "<rx:" + root + " xmlns:rx='" + namespace + "'" + attributes + ">" + body + "</rx:" + root + ">";
        // Fails the test if nothing is thrown; otherwise returns the RXError that the exception
        // carries.
        return assertThrows(RXException.class,
                () -> new DomainNodesFileReader().readFromStream(new ByteArrayInputStream(xml.getBytes(UTF_8)))).getError();
    }
}
