/*
 * Builds a quark table from a one-attribute IM list, writes it through Java object serialization
 * into a byte array and reads it back, checking that the quark for id 1 still carries its property
 * name.
 */
package com.meldavex.rx.xclients.rxaime.protocol.datatypes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * A quark table loaded from an IM attribute list serializes and reads back with its quarks.
 */
class QuarkTableTest {
    @Test
    void loadedTableSerializes() throws Exception {
        final LISTofXIMATTR attrs = new LISTofXIMATTR();
        attrs.addAttr(new XIMAttr(1, XimType.XIMStyles, "queryInputStyle"));
        final QuarkTable table = new QuarkTable();
        // load runs before writing, so the serialized table already holds the quark that
        // getQuark(1) looks up after the round trip.
        table.load(attrs);
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(table);
        }
        final QuarkTable read = (QuarkTable) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("queryInputStyle", read.getQuark(1).property);
    }
}
