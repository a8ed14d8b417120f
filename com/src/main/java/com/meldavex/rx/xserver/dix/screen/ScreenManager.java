/*
 * Turns each ScreenDef from a ScreenInfo into a live screen through the server's DDX factory, then
 * drives lifecycle steps across all of them in list order. init initialises each screen and
 * creates its root window, and initRootWindows and mapRootWindows then work on those root windows.
 * reset and close walk the same list, and equality and hashing cover both the screen info and the
 * created screens.
 */
package com.meldavex.rx.xserver.dix.screen;

import com.meldavex.rx.xserver.dix.XServer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Contains the list of current available screens, and the methods for managing them.
 */
public class ScreenManager implements Serializable {

    @NotNull private final ScreenInfo screenInfo;
    @NotNull private final List<IScreen> screens;

    /**
     * The server is used only here, to reach its DDX factory, and is not stored; the screens keep
     * the order of the definitions.
     */
    public ScreenManager(@NotNull ScreenInfo screenInfo, XServer pServer) {
        this.screenInfo = screenInfo;
        this.screens = new ArrayList<IScreen>();

        for (ScreenDef screenDef : screenInfo.getScreens()) {
            IScreen screen = pServer.getDDXFactory().createScreen(screenDef, pServer);
            this.screens.add(screen);
        }
    }

    /**
     * Returns the internal list itself, so changes made through it affect this manager.
     */
    @NotNull public List<IScreen> getScreens() {
        return screens;
    }

    public int getNumScreens() {
        return screens.size();
    }

    public void init() {
        for (IScreen iScreen : screens) {
            iScreen.init();
            iScreen.createRootWindow();
        }
    }

    public void initRootWindows() {
        for (IScreen iScreen : screens) {
            iScreen.initRootWindow();
        }
    }

    public void mapRootWindows() {
        for (IScreen iScreen : screens) {
            iScreen.getRootWindow().mapRootWindow();
        }
    }

    public void reset() {
        for (IScreen iScreen : screens) {
            iScreen.reset();
        }
    }

    /**
     * For each screen in turn, resets it, closes it and destroys its root window before moving on
     * to the next screen.
     */
    public void close() {
        for (IScreen iScreen : screens) {
            iScreen.reset();
            iScreen.closeScreen();
            iScreen.destroyRootWindow();
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ScreenManager that = (ScreenManager) o;

        if (!screenInfo.equals(that.screenInfo)) return false;
        if (!screens.equals(that.screens)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = screenInfo.hashCode();
        result = 31 * result + screens.hashCode();
        return result;
    }
}
