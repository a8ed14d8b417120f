/*
 * Keeps a most-recently-used list of window positions and sizes, one Entry per session ID and
 * screen number, capped at MAX_ARRAY_SIZE entries. The list is a JGoodies ArrayListModel, and this
 * class exposes it as a Swing ListModel by forwarding listener and element calls. addItem and find
 * both move the matching entry to the front, so the oldest entries sit at the end and are the ones
 * cut off. load and save store the whole list under one key, with each Entry reading and writing
 * its own fields.
 */
package com.meldavex.rx.xmanager.model.prefs;

import com.meldavex.rx.bindext.PreferencesSupport;
import com.jgoodies.binding.list.ArrayListModel;

import java.awt.Dimension;
import java.awt.Point;
import java.util.ListIterator;
import java.util.UUID;
import java.util.prefs.Preferences;

import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Preferences used to store positions and sizes of recently used session windows
 */
@SuppressWarnings("WeakerAccess")
public class SessionWindowPreferences implements ListModel, Persistable
{
    private static final Logger logger = LogManager.getLogger();

    private static final String SESSION_WINDOW_PREFERENCES = "sessionWindowPreferences";

    /**
     * Upper bound on stored entries; addItem trims the tail down to this count after each insert.
     */
    private static final int MAX_ARRAY_SIZE = 32;

    protected static final String EMPTY_UUID = "00000000-0000-0000-0000-000000000000";

    /**
     * Index 0 is the most recently used entry; list changes notify any listeners added through
     * addListDataListener.
     */
    private final ArrayListModel<Entry> list = new ArrayListModel<>();

    /**
     * One stored window placement, keyed by session ID together with screen number; the device
     * number, origin and size are the data kept for that key.
     */
    public static class Entry implements Persistable
    {
        private UUID sessionID;

        private int screenNum;

        private int deviceNum;

        private Point origin;

        private Dimension dimension;

        /**
         * Leaves every field null or zero until load fills them in.
         */
        public Entry()
        {
        }

        public Entry(UUID sessionID, int screenNum, int deviceNum, Point origin, Dimension dimension)
        {
            this.sessionID = sessionID;
            this.screenNum = screenNum;
            this.deviceNum = deviceNum;
            this.origin = origin;
            this.dimension = dimension;
        }

        public Point getOrigin()
        {
            return origin;
        }

        public Dimension getDimension()
        {
            return dimension;
        }

        public int getDeviceNum()
        {
            return deviceNum;
        }

        /**
         * Each field comes from its own key under the entry's node; a sessionID that is missing or
         * unreadable falls back to EMPTY_UUID rather than leaving the field null.
         */
        @Override
        public void load(Preferences node)
        {
            PreferencesSupport ps = new PreferencesSupport(node);
            String rawSessionID = ps.readValueFromKey("sessionID", "");
            try
            {
                // UUID.fromString throws IllegalArgumentException on text it cannot parse; the
                // catch logs the raw text and keeps loading the remaining fields.
                sessionID = UUID.fromString(rawSessionID);
            }
            catch (IllegalArgumentException e)
            {
                logger.warn("A sessionID in preferences data is invalid: " + rawSessionID, e);
                sessionID = UUID.fromString(EMPTY_UUID);
            }
            screenNum = ps.readValueFromKey("screenNum", 0);
            // Integer.MIN_VALUE is passed as the fallback here, unlike the zero fallback used for
            // the other ints.
            deviceNum = ps.readValueFromKey("deviceNum", Integer.MIN_VALUE);
            int x = ps.readValueFromKey("x", 0);
            int y = ps.readValueFromKey("y", 0);
            int w = ps.readValueFromKey("width", 0);
            int h = ps.readValueFromKey("height", 0);
            origin = new Point(x, y);
            dimension = new Dimension(w, h);
        }

        /**
         * Dereferences sessionID, origin and dimension, so each must be set before saving; an
         * entry built with the no-argument constructor and never loaded would fail here.
         */
        @Override
        public void save(Preferences node)
        {
            PreferencesSupport ps = new PreferencesSupport(node);
            ps.writeValueToKey("sessionID", sessionID.toString());
            ps.writeValueToKey("screenNum", screenNum);
            ps.writeValueToKey("deviceNum", deviceNum);
            ps.writeValueToKey("x", origin.x);
            ps.writeValueToKey("y", origin.y);
            ps.writeValueToKey("width", dimension.width);
            ps.writeValueToKey("height", dimension.height);
        }
    }

    /**
     * Returns the entry matching both session ID and screen number, or null when none matches. A
     * match found at index 1 or later is moved to the front: with [A, B, C], finding C gives [C,
     * A, B], while finding A leaves the order as it is.
     */
    @Nullable
    public Entry find(UUID sessionID, int screenNum)
    {
        ListIterator<Entry> iterator = list.listIterator();
        while (iterator.hasNext())
        {
            Entry entry = iterator.next();
            if (entry.sessionID.equals(sessionID) && (entry.screenNum == screenNum))
            {
                // nextIndex is the matched index plus one, so this is true for any match past
                // index 0; the entry already at the front is not moved.
                if (iterator.nextIndex() > 1)
                {
                    // Remove the entry and insert it again at the start
                    // because we want to push it to the front of the
                    // list (i.e. the most recently used stuff)
                    iterator.remove();
                    list.add(0, entry);
                }
                // Returning right after list.add is needed, since the iterator must not be used
                // again once the list has been changed by a call that does not go through the
                // iterator.
                return entry;
            }
        }
        return null;
    }

    /**
     * Removes at most one earlier entry with the same session ID and screen number, then inserts
     * the new entry at the front.
     */
    public void addItem(Entry newEntry)
    {
        ListIterator<Entry> iterator = list.listIterator();
        while (iterator.hasNext())
        {
            Entry entry = iterator.next();
            if (entry.sessionID.equals(newEntry.sessionID) && (entry.screenNum == newEntry.screenNum))
            {
                iterator.remove();
                break;
            }
        }
        list.add(0, newEntry);

        // Drops entries from the end until the size is back at the limit; for example 32 stored
        // entries plus an unmatched new one become 33, and the oldest is removed.
        while (list.size() > MAX_ARRAY_SIZE)
        {
            list.remove(list.size()-1);
        }
    }

    public void clear()
    {
        list.clear();
    }

    /**
     * Reads the list stored under SESSION_WINDOW_PREFERENCES into the existing list model, passing
     * Entry.class as the element type.
     */
    @Override
    public void load(Preferences node)
    {
        PreferencesSupport ps = new PreferencesSupport(node);
        ps.readListFromKey(SESSION_WINDOW_PREFERENCES, list, Entry.class);
    }

    @Override
    public void save(Preferences node)
    {
        PreferencesSupport ps = new PreferencesSupport(node);
        ps.writeListToKey(SESSION_WINDOW_PREFERENCES, list, Entry.class);
    }

    @Override
    public void addListDataListener(ListDataListener listener)
    {
        list.addListDataListener(listener);
    }

    @Override
    public void removeListDataListener(ListDataListener listener)
    {
        list.removeListDataListener(listener);
    }

    /**
     * Passes the index straight to the list, so an index outside zero to getSize() minus one
     * throws.
     */
    @Override
    public Entry getElementAt(int index)
    {
        return list.get(index);
    }

    @Override
    public int getSize()
    {
        return list.getSize();
    }

}
