/*
 * Receives SAX events and writes them as an XML document through a BufferedWriter, one element per
 * line, indented two spaces per level of depth. elementDepth and insideTag track the position: a
 * start tag is left open until the next event shows whether the element has children, so childless
 * elements come out self-closing. Namespace mappings reported through startPrefixMapping are held
 * until the next startElement writes them onto that element. Nothing reaches the underlying Writer
 * until endDocument flushes.
 */
package com.meldavex.rx.identifiable.schema;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * Basic SAX ContentHandler that will write nicely formatted, indented XML with the exception of text nodes.
 *
 */
public class SchemaWriter implements ContentHandler {
    @NotNull
    private final static String INDENT = "  ";

    private final BufferedWriter writer;
    private final String encoding;

    /**
     * Prefix-to-URI mappings announced since the last start tag; the empty prefix stands for the
     * default namespace.
     */
    private final HashMap<String, String> prefixes = new HashMap<>();
    /**
     * Number of currently open elements; the root is written at depth 0 and its children at depth
     * 1.
     */
    private int elementDepth = 0;
    /**
     * True while a start tag has been written without its closing '>' or '/>'.
     */
    private boolean insideTag = false;

    public SchemaWriter(final Writer writer, final String encoding) {
        this.writer = new BufferedWriter(writer);
        this.encoding = encoding;

    }

    @Override
    public void setDocumentLocator(final Locator locator) {

    }

    @Override
    public void startDocument() throws SAXException {
        // Declares standalone="yes" and the encoding passed to the constructor, which must match
        // the encoding the Writer actually uses.
        write("<?xml version=\"1.0\" encoding=\"" + encoding + "\" standalone=\"yes\"?>");
        writeNewLine();
    }

    @Override
    public void endDocument() throws SAXException {
        writeNewLine();
        flush();
    }

    @Override
    public void startPrefixMapping(final String prefix, final String uri) throws SAXException {
        prefixes.put(prefix, uri);
    }

    @Override
    public void endPrefixMapping(final String prefix) throws SAXException {
        prefixes.remove(prefix);
    }

    @Override
    public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) throws SAXException {
        // Closing the parent's pending tag here is how a parent gets '>' instead of '/>'. If the
        // parent was already closed and the depth is 1, an earlier child of the root has ended, so
        // a blank line separates siblings directly under the root. The first child of the root
        // takes the other branch and gets no blank line.
        if (insideTag) {
            insideTag = false;
            write(">");
            writeNewLine();
        } else {
            if (elementDepth == 1) {
                writeNewLine();
            }
        }

        writeIndent(elementDepth);
        write("<");
        write(qName);
        insideTag = true;

        for (int index = 0; index < attributes.getLength(); index++) {
            // Attributes in the xmlns namespace are skipped because declarations are written from
            // the prefixes map below; this keeps a declaration from appearing twice when it is
            // reported both ways.
            if (!attributes.getURI(index).equals("http://www.w3.org/2000/xmlns/")) {
                write(" ");
                write(attributes.getQName(index));
                write("=\"");
                write(escapeAttribute(attributes.getValue(index)));
                write("\"");
            }
        }

        if (!prefixes.isEmpty()) {
            for (Map.Entry<String, String> entry : prefixes.entrySet()) {
                final String prefix = entry.getKey();

                // The empty prefix becomes a plain xmlns default declaration. URIs are written
                // unescaped and in HashMap order, so the order of declarations isn't fixed.
                if (prefix.equals("")) {
                    write(" xmlns");
                    write("=\"");
                    write(entry.getValue());
                    write("\"");
                } else {
                    write(" xmlns:");
                    write(prefix);
                    write("=\"");
                    write(entry.getValue());
                    write("\"");
                }
            }
            // Clearing after writing binds each batch of mappings only to the element that follows
            // them.
            prefixes.clear();
        }

        elementDepth++;
    }

    @Override
    public void endElement(final String uri, final String localName, final String qName) throws SAXException {
        // Depth is decremented first so the end tag lines up with its start tag.
        elementDepth--;
        // If the tag is still open, no child started since, so the element is written
        // self-closing. Character data is never written, so an element holding only text also ends
        // as '/>'.
        if (insideTag) {
            insideTag = false;
            write("/>");
            writeNewLine();
        } else {
            writeIndent(elementDepth);
            write("</");
            write(qName);
            write(">");
            writeNewLine();
        }
    }

    @Override
    public void characters(final char[] chars, final int start, final int length) throws SAXException {
    }

    @Override
    public void ignorableWhitespace(final char[] chars, final int start, final int length) throws SAXException {
    }

    @Override
    public void processingInstruction(final String target, final String data) throws SAXException {
    }

    @Override
    public void skippedEntity(final String name) throws SAXException {
    }

    private void write(final String value) throws SAXException {
        try {
            writer.write(value);
        } catch (IOException e) {
            // IOExceptions are wrapped in SAXException because the ContentHandler methods may only
            // throw that.
            throw new SAXException(e);
        }
    }

    private void writeNewLine() throws SAXException {
        try {
            writer.newLine();
        } catch (IOException e) {
            throw new SAXException(e);
        }
    }

    private void writeIndent(final int level) throws SAXException {
        try {
            for (int i = 0; i < level; i++) {
                writer.write(INDENT);
            }
        } catch (IOException e) {
            throw new SAXException(e);
        }
    }

    private static String escapeAttribute(final String value) {
        // '&' must be replaced first, or the '&' in the later '&lt;' and '&quot;' would be escaped
        // again; for example a<"b becomes a&lt;&quot;b.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private void flush() throws SAXException {
        try {
            writer.flush();
        } catch (IOException e) {
            throw new SAXException(e);
        }
    }
}
