/*
 * Builds the XML schema for the JAXB context returned by Context.get and writes it to a file. The
 * main method takes the target directory from the first argument, or else from a default path
 * relative to the working directory. It checks that directory and the target file, then opens the
 * file and hands the stream to generate. Inside generate, JAXB emits the schema as SAX events into
 * an XSLT TransformerHandler loaded from the rx-schema.xsl resource next to this class. The
 * transform's output events go to a SchemaWriter, which formats them as indented UTF-8 XML.
 */
package com.meldavex.rx.identifiable.schema;

import com.meldavex.rx.identifiable.definition.Context;
import com.meldavex.rx.identifiable.definition.Namespace;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.SchemaOutputResolver;
import javax.xml.transform.Result;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamSource;

import org.jetbrains.annotations.NotNull;

/**
 * Main class used to generate {@literal rx-5.3.0.xsd}.  This uses the JAXB context of the definition child
 * package of com.meldavex.rx.identifiable .  This also uses a custom XSLT to post-process the resulting schema.
 */
public class SchemaGenerator {
    /**
     * Private, so the class is only used through its static methods.
     */
    private SchemaGenerator() {
    }

    public static void main(@NotNull final String[] args) throws JAXBException, IOException, TransformerConfigurationException {
        final File schemaDir;
        // Only the first argument is read; any further arguments are ignored.
        if (args.length > 0) {
            schemaDir = new File(args[0]);
        } else {
            schemaDir = new File("src/com/meldavex/rx/identifiable/schema");
        }
        // Exits with status -1 before any output is opened, so nothing is created when the
        // directory is missing.
        if (!schemaDir.exists()) {
            System.out.println("Schema directory does not exist: " + schemaDir.getAbsolutePath());
            System.exit(-1);
        }

        final File schemaFile = new File(schemaDir, "rx-5.3.0.xsd");
        // An existing target must be a regular, writable file. A missing file is allowed and is
        // created by the FileOutputStream below, which truncates an existing file's content.
        if (schemaFile.exists()) {
            if (!schemaFile.isFile()) {
                System.out.println("Target schema file is not a file: " + schemaFile.getAbsolutePath());
                System.exit(-1);
            } else if (!schemaFile.canWrite()) {
                System.out.println("Target schema file is not writable: " + schemaFile.getAbsolutePath());
                System.out.println("Did you forget to increment the schema version in com.meldavex.rx.identifiable.definition.Namespace?");
                System.exit(-1);
            }
        }

        // try-with-resources closes the buffered stream whether generate returns or throws.
        // SchemaWriter only flushes its own buffer and never closes the stream, so this close is
        // what releases the file.
        try (final OutputStream out = new BufferedOutputStream(new FileOutputStream(schemaFile))) {
            generate(out);
        }
    }

    public static void generate(final OutputStream output) throws IOException, TransformerConfigurationException {
        // Setup a writer that uses the specified encoding (also used in our <?xml> line).
        final SchemaWriter writer = new SchemaWriter(new OutputStreamWriter(output, "UTF-8"), "UTF-8");

        // Use the XSLTC transformer factory.
        final String transformerFactoryName = "com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl";
        // Names the JDK-internal XSLTC factory explicitly instead of letting TransformerFactory
        // choose an implementation. If that class can't be loaded, newInstance throws
        // TransformerFactoryConfigurationError.
        final SAXTransformerFactory tf = (SAXTransformerFactory) TransformerFactory.newInstance(transformerFactoryName, SchemaGenerator.class.getClassLoader());

        // Setup the transformer with our schema XSLT.
        final URL transformURL = SchemaGenerator.class.getResource("rx-schema.xsl");
        // getResource resolves the name relative to this class's package and returns null when the
        // stylesheet isn't on the classpath.
        if (transformURL == null) {
            throw new IOException("Post processing transform not found: rx-schema.xsl");
        }

        final TransformerHandler transformer = tf.newTransformerHandler(new StreamSource(transformURL.toString()));

        // Pass through our parameters to the schema XSLT.
        transformer.getTransformer().setParameter("rx-namespace", "urn:com:meldavex:rx-5.3.0");
        // The parameters must be set before JAXB starts pushing events through the handler. The
        // types schema location comes from the current Namespace.Types version rather than being
        // written here.
        transformer.getTransformer().setParameter("rx-types-namespace", "urn:com:meldavex:rx-types-4.0.0");
        transformer.getTransformer().setParameter("rx-types-schema-location", Namespace.Types.getSchemaFileName(Namespace.Types.getCurrentVersion()));

        // Output to our writer through the transform.
        transformer.setResult(new SAXResult(writer));

        // Create a schema resolver to give our transformer to the context.
        final SchemaOutputResolver resolver = new SchemaOutputResolver() {
            @Override
            public Result createOutput(final String namespaceUri, final String suggestedFileName) throws IOException {
                // Only the rx namespace is routed into the transform. If JAXB asks for any other
                // namespace, generation aborts with IllegalArgumentException, so a further
                // namespace in the context would need its own branch here.
                if (namespaceUri.equals("urn:com:meldavex:rx-5.3.0")) {
                    final SAXResult result = new SAXResult(transformer);
                    // JAXB requires each Result it is given to carry a system id, so an empty one
                    // is set.
                    result.setSystemId("");
                    return result;
                }
                throw new IllegalArgumentException("Unexpected namespace URI:" + namespaceUri);
            }
        };

        // Generate the schema.
        final JAXBContext context = Context.get();
        // Runs the whole pipeline synchronously: context, then XSLT, then SchemaWriter, then the
        // output stream. The written bytes reach the stream only once SchemaWriter flushes at
        // endDocument.
        context.generateSchema(resolver);
    }
}
