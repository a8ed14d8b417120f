/*
 * Keeps the header entries of a key file as an immutable, ordered list and looks values up by key.
 */
package com.meldavex.security.keyfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The header lines of a text key file ("Key: value"), in file order, e.g. the Comment of an SSH2
 * key file or the Proc-Type and DEK-Info of an encrypted PEM file.
 */
public final class FileHeader {

    public static final FileHeader EMPTY = new FileHeader(Collections.<Entry>emptyList());

    private final List<Entry> entries;

    /**
     * Copies the entries into a new unmodifiable list, so later changes to the argument don't
     * show. An element that is not an Entry throws ClassCastException here.
     */
    public FileHeader(List<?> entries) {
        List<Entry> list = new ArrayList<Entry>(entries.size());
        for (Object entry : entries) {
            list.add((Entry) entry);
        }
        this.entries = Collections.unmodifiableList(list);
    }

    public FileHeader(Entry entry) {
        this(Collections.singletonList(entry));
    }

    public List<Entry> getEntryList() {
        return entries;
    }

    /**
     * The value of the first entry with the given key, compared without regard to case, or null.
     */
    public String getValue(String key) {
        for (Entry entry : entries) {
            // With duplicate keys the first in file order wins; a null key argument matches
            // nothing, since equalsIgnoreCase(null) is false.
            if (entry.getKey().equalsIgnoreCase(key)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * One key and value pair, both fixed at construction.
     */
    public static final class Entry {
        private final String key;
        private final String value;

        public Entry(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }
}
