/*
 * Stores a list of color items into a colormap. The constructor wraps the raw colormap id and each
 * raw item. runRequest validates the colormap and then each item in order before calling
 * runStoreColors. That static method hands the array to the colormap and passes any
 * ColormapException to generateErrorFor; StoreNamedColorRequest reuses it with a single item.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.request.RawStoreColorsRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.colormap.Colormap;
import com.meldavex.rx.xserver.dix.colormap.ColormapException;
import com.meldavex.rx.xserver.dix.colormap.XColorItem;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.datatypes.COLORITEM;
import com.meldavex.rx.xserver.protocol.datatypes.COLORMAP;

import org.jetbrains.annotations.NotNull;

public class StoreColorsRequest extends Request<RawStoreColorsRequest> {

    @NotNull private final COLORMAP cmap;
    @NotNull private final COLORITEM[] items;

    /**
     * Shared empty array used when the request carries no items, so no per-request allocation is
     * made.
     */
    @NotNull private static final COLORITEM[] NO_COLORITEMS = new COLORITEM[0];

    public static void runStoreColors(@NotNull Colormap colormap, XColorItem[] xItems) throws ErrorException {
        // colormap is NotNull
        try {
            colormap.doStoreColors(xItems);
        }catch (ColormapException cex) {
            // The colormap failure is handed to generateErrorFor; the method itself declares only
            // ErrorException.
            cex.generateErrorFor();
        }
    }

    public StoreColorsRequest(Client client, @NotNull RawStoreColorsRequest raw) {
        super(client, raw);
        // raw is NotNull
        cmap = new COLORMAP(this, raw.cmap);
        if (raw.items.length > 0) {
            items = new COLORITEM[raw.items.length];
            for (int i=0; i<items.length; ++i) {
                items[i] = new COLORITEM(this, raw.items[i]);
            }
        }
        else {
            items = NO_COLORITEMS;
        }
    }

    @Override
    public void runRequest() throws ErrorException {
        Colormap colormap = cmap.validate();
        XColorItem[] xItems = new XColorItem[items.length];
        // Every item is validated before anything is stored, so a bad item at index 3 aborts the
        // request without storing items 0 to 2.
        for (int i=0; i<items.length; ++i) { xItems[i] = items[i].validate();}
        runStoreColors(colormap, xItems);
    }
}
