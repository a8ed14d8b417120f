/*
 * Builds a single shared list of input-context attributes when the class loads, one entry per
 * ICAttrEnum constant in declaration order, and fills a quark table from that list. getInstance
 * returns that one instance, and getXICAttr searches the list by wire name.
 */
package com.meldavex.rx.xclients.rxaime.protocol;

import com.meldavex.rx.xclients.rxaime.protocol.datatypes.LISTofXICATTR;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.QuarkTable;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.XICAttr;

import org.jetbrains.annotations.Nullable;

public class ICAttrManager
{
    private final static ICAttrManager instance;

    public final QuarkTable     icQuarkTable;
    public final LISTofXICATTR  icAttrlist;

    public static ICAttrManager getInstance()
    {
        return instance;
    }

    static {
        instance = new ICAttrManager();
    }


    private ICAttrManager()
    {
        this.icQuarkTable = new QuarkTable();
        this.icAttrlist = new LISTofXICATTR();

        for (final ICAttrEnum attr : ICAttrEnum.values()) {
            final XICAttr xattr = new XICAttr(attr.getAttrID(), attr.getType(), attr.getName());
            icAttrlist.addAttr(xattr);
        }

        // The quark table is loaded only after the loop, so the list it is built from already
        // holds every attribute.
        this.icQuarkTable.load(icAttrlist);
    }

    @Nullable
    public XICAttr getXICAttr(String name)
    {
        // Matches against the camelCase wire name, so "inputStyle" finds an entry and
        // "INPUT_STYLE" gives null.
        for (XICAttr result : this.icAttrlist) {
            if (result.name.equals(name)) {
                return result;
            }
        }

        return null;
    }

    public LISTofXICATTR getLISTofXICATTR()
    {
        return this.icAttrlist;
    }
}
