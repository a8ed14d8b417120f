/*
 * Holds the shared, eagerly built list of input-method attributes, which here contains one
 * attribute, queryInputStyle of type XIMStyles, plus a quark table loaded from that list. Callers
 * find an entry by wire name or by numeric attribute id. Both lookups are linear scans that return
 * null when nothing matches.
 */
package com.meldavex.rx.xclients.rxaime.protocol;

import com.meldavex.rx.xclients.rxaime.protocol.datatypes.LISTofXIMATTR;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.QuarkTable;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.XIMAttr;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.XimType;

import org.jetbrains.annotations.Nullable;

public class IMAttrManager
{
    private final static IMAttrManager instance;

    /**
     * Read from the attribute's attributeId after the attribute has been added to the list and the
     * quark table has been loaded from it. It is the same field that lookupXIMAttributeByID
     * compares against.
     */
    public final int queryInputStyleAttrId;

    public final QuarkTable     imQuarkTable;
    public final LISTofXIMATTR  imAttrlist;

    public static IMAttrManager getInstance()
    {
        return instance;
    }

    static {
        instance = new IMAttrManager();
    }


    private IMAttrManager()
    {
        this.imQuarkTable = new QuarkTable();
        this.imAttrlist = new LISTofXIMATTR();

        {
            // static attr values ..
            final XIMAttr ximAttr = new XIMAttr(XimType.XIMStyles, "queryInputStyle");
            imAttrlist.addAttr(ximAttr);
            this.imQuarkTable.load(this.imAttrlist);
            this.queryInputStyleAttrId = ximAttr.attributeId;
        }

    }

    public LISTofXIMATTR getLISTofXIMATTR()
    {
        return this.imAttrlist;
    }

    @Nullable
    public XIMAttr getXIMAttr(String name)
    {
        for (XIMAttr result : this.imAttrlist) {
            if (result.name.equals(name)) {
                return result;
            }
        }

        return null;
    }

    @Nullable
    public XIMAttr lookupXIMAttributeByID(int attributeID)
    {
        for (XIMAttr result : this.imAttrlist) {
            if (result.attributeId == attributeID) {
                return result;
            }
        }

        return null;
    }
}
