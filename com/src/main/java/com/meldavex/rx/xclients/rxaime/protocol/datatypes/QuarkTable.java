/*
 * Maps quark IDs to Quark entries built from attribute lists and answers lookups through
 * IQuarkTable. Each load call adds one Quark per attribute, keyed by its attributeId, so a later
 * attribute with the same ID replaces the earlier entry. build snapshots the map into a
 * QuarkTableData, and equality and hashing depend only on the map contents.
 */
package com.meldavex.rx.xclients.rxaime.protocol.datatypes;

import com.meldavex.rx.replay.aversion3.tracefile.data.QuarkTableData;

import java.io.Serializable;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public class QuarkTable implements IQuarkTable, Serializable
{
    @NotNull
    private final HashMap<Integer, Quark> table = new HashMap<Integer, Quark>();

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        final QuarkTable that = (QuarkTable) o;

        return table.equals(that.table);
    }

    @Override
    public int hashCode()
    {
        return table.hashCode();
    }

    public QuarkTableData build()
    {
        // Because the map is copied, later load calls do not change a QuarkTableData that was
        // already built.
        final HashMap<Integer, Quark> copy = new HashMap<Integer, Quark>(table);
        return new QuarkTableData(copy);
    }

    @Override
    public Quark getQuark(int quarkID)
    {
        // Returns null for an ID that was never loaded.
        return table.get(quarkID);
    }

    public void load(LISTofXIMATTR imAttrList)
    {
        for (XIMAttr attr : imAttrList)
        {
            Quark q = new Quark(attr.attributeId, attr.name, attr.type);
            table.put(q.quarkID, q);
        }
    }

    public void load(LISTofXICATTR icAttrList)
    {
        for (XICAttr attr : icAttrList)
        {
            Quark q = new Quark(attr.attributeId, attr.name, attr.type);
            table.put(q.quarkID, q);
        }
    }
}
