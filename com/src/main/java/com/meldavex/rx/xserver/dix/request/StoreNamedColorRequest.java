/*
 * Stores one named color into a colormap cell. It validates the do-flags, the colormap and the
 * color name, which resolves to an XRGB intensity. It then builds one XColorItem carrying that
 * color, the flags and the requested pixel. The item goes through
 * StoreColorsRequest.runStoreColors, so colormap failures become errors the same way as for a
 * StoreColors request.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.request.RawStoreNamedColorRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.colormap.Colormap;
import com.meldavex.rx.xserver.dix.colormap.XColorItem;
import com.meldavex.rx.xserver.dix.colormap.XRGB;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.datatypes.BOOLDoColors;
import com.meldavex.rx.xserver.protocol.datatypes.COLORMAP;
import com.meldavex.rx.xserver.protocol.datatypes.COLORNAME;

import org.jetbrains.annotations.NotNull;

public class StoreNamedColorRequest extends Request<RawStoreNamedColorRequest> {

    @NotNull private final BOOLDoColors doColors;
    @NotNull private final COLORMAP cmap;
    @NotNull private final COLORNAME colorname;

    public StoreNamedColorRequest(Client client, @NotNull RawStoreNamedColorRequest raw) {
        super(client, raw);
        // raw is NotNull
        doColors = new BOOLDoColors(this, raw.doColors.doBits);
        cmap = new COLORMAP(this, raw.cmap);
        colorname = new COLORNAME(this, raw.colorname);
    }

    @Override
    public void runRequest() throws ErrorException {
        // Called only for its check; the flags are read later through asFlags.
        doColors.validate();
        Colormap colormap = cmap.validate();
        XRGB xNamedColorIntensity = colorname.validate();

        XColorItem xfullNamedColor = new XColorItem(xNamedColorIntensity, this.doColors.asFlags());
        // The pixel is taken straight from the raw request; this method does not validate it.
        xfullNamedColor.setPixel(raw.pixel);

        StoreColorsRequest.runStoreColors(colormap, new XColorItem[]{xfullNamedColor});
    }
}
