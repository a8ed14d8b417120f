package com.meldavex.rx.xmanager.view;

/**
 * Screen menu constrainer class for XManager View
 */
public class MenuHelper {

    /**
     * Always returns false; the hook registration methods below also ignore their arguments.
     */
    private MenuHelper() {
    }

    public static synchronized boolean useScreenMenuBar() {
        //do nothing
        return false;
    }

    public static synchronized void registerScreenMenuHooks(Runnable quitHook, Runnable aboutHook, Runnable prefHook) {
        //do nothing
    }

    public static synchronized void unregisterScreenMenuHooks() {
        //do nothing
    }
}
