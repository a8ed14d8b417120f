package com.meldavex.rx.replay.aversion3.persistence.directives;

import com.meldavex.rx.replay.aversion3.persistence.directives.jaxb.DirectivesDirectiveElement;
import com.meldavex.rx.replay.aversion3.persistence.directives.jaxb.DirectivesPacketElement;
import com.meldavex.rx.replay.aversion3.persistence.directives.jaxb.DirectivesRootElement;
import com.meldavex.rx.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Reads and writes a directives jar archive.
 */
public class DirectivesFile {

    public static final String DIRECTIVES_XML_STREAM_NAME = "directives.xml";
    private final File file;

    /**
     * Directives file backed by the given jar file.
     */
    public DirectivesFile(File file) {
        this.file = file;
    }

    /**
     * Adds a file to a jar.
     * @param jarOutputStream output.
     * @param timeNow Time stamp for the entry.
     * @param inName In file/entry name.
     * @param inBytes Input data.
     * @throws java.io.IOException On exception.
     */
    public static void addFileToJar(JarOutputStream jarOutputStream, long timeNow, String inName, byte[] inBytes) throws IOException {
        JarEntry jarEntry =new JarEntry(inName);
        jarEntry.setMethod(ZipEntry.DEFLATED);
        // Size and CRC come from the whole array, so inBytes must be the complete entry content.
        jarEntry.setSize(inBytes.length);
        jarEntry.setTime(timeNow);
        CRC32 crc = new CRC32();
        crc.update(inBytes);
        jarEntry.setCrc(crc.getValue());

        // putNextEntry throws a ZipException if an entry with this name was already written to the
        // stream.
        jarOutputStream.putNextEntry(jarEntry);
        jarOutputStream.write(inBytes);
        jarOutputStream.closeEntry();
    }

    /**
     * @return JAXB context.
     */
    private JAXBContext getContext() {
        try {
            // The context path below must name the package holding the JAXB classes. It is
            // resolved through this class's loader and rebuilt on every call.
            ClassLoader classLoader = this.getClass().getClassLoader();
            return JAXBContext.newInstance("com.meldavex.rx.replay.aversion3.persistence.directives.jaxb",classLoader);
        }
        catch (JAXBException e) {
            // Thrown unchecked, so it escapes read and write as a RuntimeException rather than an
            // IOException.
            throw new RuntimeException("Unable to create a JAXB context",e);
        }
    }

    /**
     * Reads the directives from the directives.xml stream and the command artifacts.
     * @return The root directives element.
     * @throws java.io.IOException On error reading the stream.
     */
    public DirectivesRootElement read() throws IOException {
        try(JarFile jarFile = new JarFile(file)) {
            Unmarshaller unmarshaller = getContext().createUnmarshaller();
            // DTDs and external entities are not allowed in the directives stream
            XMLInputFactory inputFactory = XMLInputFactory.newInstance();
            inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD,Boolean.FALSE);
            inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES,Boolean.FALSE);
            // directives.xml must be present in the jar.
            XMLStreamReader streamReader = inputFactory.createXMLStreamReader(
                    jarFile.getInputStream(jarFile.getJarEntry(DIRECTIVES_XML_STREAM_NAME)));
            DirectivesRootElement directivesRootElement = (DirectivesRootElement) unmarshaller.unmarshal(streamReader);

            // Artifacts are read inside the try block because they need the jar to still be open.
            for (DirectivesPacketElement packetElement : directivesRootElement.getPacketList()) {
                for (DirectivesDirectiveElement directiveElement : packetElement.getDirectivesList()) {
                    directiveElement.getCommand().readArtifact(jarFile);
                }
            }

            return directivesRootElement;
        }
        catch (JAXBException | XMLStreamException e) {
            // JAXB and StAX failures surface as IOException, so callers handle one checked type.
            throw new IOException("Error reading the " + DIRECTIVES_XML_STREAM_NAME + " stream",e);
        }
    }

    /**
     * Writes the directives and the command artifacts to the jar file.
     * @param inRootElement The root element to write.
     * @throws java.io.IOException On error writing the stream.
     */
    public void write(DirectivesRootElement inRootElement) throws IOException {
        FileUtils.createDir(file);

        // FileOutputStream truncates any existing file, and an exception midway leaves a partial
        // jar at this path.
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(file))) {
            out.setMethod(ZipOutputStream.DEFLATED);

            // A single timestamp is shared by every entry in the archive.
            long timeNow = new Date().getTime();

            // The XML is fully marshalled into memory first, so its size and CRC are known before
            // the entry is written. Artifacts follow in packet, then directive, order.
            addFileToJar(out,timeNow,DIRECTIVES_XML_STREAM_NAME,getXmlBytes(inRootElement));

            for (DirectivesPacketElement packetElement : inRootElement.getPacketList()) {
                for (DirectivesDirectiveElement directiveElement : packetElement.getDirectivesList()) {
                    directiveElement.getCommand().writeArtifact(out,timeNow);
                }
            }

            out.flush();
            // finish writes the central directory and completes the archive before the stream is
            // closed.
            out.finish();
        }
    }

    /**
     * Gets the XML bytes for the directed data.
     * @param directivesElement The directives element to convert.
     * @return XML bytes.
     * @throws IOException On error.
     */
    private byte[] getXmlBytes(DirectivesRootElement directivesElement) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        try {
            Marshaller marshaller = getContext().createMarshaller();
            marshaller.marshal(directivesElement,outputStream);
        }
        catch (JAXBException e) {
            throw new IOException("Error writing the " + DIRECTIVES_XML_STREAM_NAME + " xml stream",e);
        }

        return outputStream.toByteArray();
    }
}
