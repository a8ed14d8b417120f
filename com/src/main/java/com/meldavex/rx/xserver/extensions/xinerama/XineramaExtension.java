/*
 * Holds Xinerama's state: one width and height copied from the first screen by init, plus a static
 * isActive flag shared by every instance. Request handlers read these values to report the
 * display, so init has to run before a screen query, or width and height still read as zero.
 */
package com.meldavex.rx.xserver.extensions.xinerama;

import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.extensions.Extension;
import com.meldavex.rx.xserver.extensions.ExtensionDefinition;
import com.meldavex.rx.xserver.protocol.extensionmap.IExtensionMap;

import org.jetbrains.annotations.NotNull;

public class XineramaExtension extends Extension {
    public XineramaExtension(@NotNull IExtensionMap extMap) {
        super(ExtensionDefinition.Xinerama.getOpCode(), extMap,true);
    }

    public void init(XServer xServer) {
        // Only screen 0 is used. An empty screen list makes get(0) throw
        // IndexOutOfBoundsException.
        this.width = xServer.getGlobals().getScreenManager().getScreens().get(0).getWidth();
        this.height = xServer.getGlobals().getScreenManager().getScreens().get(0).getHeight();
    }

    /**
     * Static and mutable, so a change here alters the answer every client's is-active query gets.
     */
    public static boolean isActive = true;
    public int width;
    public int height;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        XineramaExtension that = (XineramaExtension) o;

        if (width != that.width) return false;
        return height == that.height;

    }

    @Override
    public int hashCode() {
        // Mixes width and height into the base hash, so that instances equal under equals above
        // also hash alike.
        int result = super.hashCode();
        result = 31 * result + width;
        result = 31 * result + height;
        return result;
    }
}
