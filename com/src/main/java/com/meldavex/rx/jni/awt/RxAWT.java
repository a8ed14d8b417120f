package com.meldavex.rx.jni.awt;

import java.awt.Window;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * JNI bridge to the rxawt library, which is loaded once during class initialization. Every native
 * method throws UnsatisfiedLinkError if the load failed, so callers check isLoaded() or the
 * matching is...Implemented() first.
 */
public class RxAWT {
    private static final Logger logger = LogManager.getLogger();
    /**
     * Log4j integer levels, ERROR 200 and DEBUG 500. log() matches the native level values against
     * these two exactly.
     */
    private static final int ERROR_LEVEL = Level.ERROR.intLevel();
    private static final int DEBUG_LEVEL = Level.DEBUG.intLevel();
    private static final int LOGGER_LEVEL = logger.getLevel().intLevel();
    private static final boolean loaded;

    static {
        logger.debug("Loading rxawt");
        // A load failure is logged and recorded in loaded, not thrown, so class initialization
        // still succeeds without the library.
        loaded = JNILoader.isLoadLibrary("rxawt", logger);
    }

    //
    // This method is called from the native side.
    //
    public static void log(int level, String message) {
        // Only exact ERROR or DEBUG values map directly. Any other value gives a warning that
        // names the level, and the message itself is logged at debug.
        if (level == ERROR_LEVEL) {
            logger.error(message);
        } else if (level == DEBUG_LEVEL) {
            logger.debug(message);
        } else {
            logger.warn("Unrecognized log level from the native library: " + level);
            logger.debug(message);
        }
    }

    /**
     * Returns true if the rxawt library was successfully loaded. You should always check this before calling any
     * methods on this class in order to avoid UnsatisfiedLinkError.
     *
     * @return true if library was loaded
     */
    public static boolean isLoaded() {
        return loaded;
    }

    /**
     * Returns true if the native library implements hookWindowEvents, so that hooked windows raise
     * {@link ZOrderEvent}s when their native z-order changes.
     *
     * @return true if hookWindowEvents is implemented
     */
    public static boolean isHookWindowEventsImplemented() {
        // isMethodImplemented is native too, so if the library did not load, or lacks it, the call
        // throws UnsatisfiedLinkError and this check returns false. Each check crosses JNI on
        // every call, so callers such as ZOrderManager cache the result.
        try {
            return isMethodImplemented("hookWindowEvents");
        } catch (UnsatisfiedLinkError ignore) {
            logger.warn("RxAWT.isMethodImplemented() native method not found in rxawt library!");
            return false;
        }
    }

    /*
     * Returns true if the native library implements unhookWindowEvents.
     */
    public static boolean isUnhookWindowEventsImplemented() {
        try {
            return isMethodImplemented("unhookWindowEvents");
        } catch (UnsatisfiedLinkError ignore) {
            logger.warn("RxAWT.isMethodImplemented() native method not found in rxawt library!");
            return false;
        }
    }

    /*
     * Used to determine if the native code supports fabricating ZORDER events. The code fabricating events is executed in response to
     * events like window activation.
     */
    public static boolean isSortWindowsByZOrderImplemented() {
        try {
            return isMethodImplemented("sortWindowsByZOrder");
        } catch (UnsatisfiedLinkError ignore) {
            logger.warn("RxAWT.isMethodImplemented() native method not found in rxawt library!");
            return false;
        }
    }

    public static boolean isSetShapeImplemented() {
        try {
            return isMethodImplemented("setShape");
        } catch (UnsatisfiedLinkError ignore) {
            logger.warn("RxAWT.isMethodImplemented() native method not found in rxawt library!");
            return false;
        }
    }

    public static boolean isShapePaintedImplemented() {
        try {
            return isMethodImplemented("shapePainted");
        } catch (UnsatisfiedLinkError ignore) {
            logger.warn("RxAWT.isMethodImplemented() native method not found in rxawt library!");
            return false;
        }
    }

    public static boolean isSetActiveWindowImplemented() {
        try {
            return isMethodImplemented("setActiveWindow");
        } catch (UnsatisfiedLinkError ignore) {
            // The warning text differs from the other checks, but the outcome is the same: false
            // whenever the native query is unavailable.
            logger.warn("RxAWT.isMethodImplemented(setActiveWindow) returned false");
            return false;
        }
    }

    public static boolean isIsCapsLockSetImplemented() {
        try {
            return isMethodImplemented("isCapsLockSet");
        } catch (UnsatisfiedLinkError ignore) {
            logger.warn("RxAWT.isMethodImplemented() native method not found in rxawt library!");
            return false;
        }
    }

    public static boolean isSetDecorationsImplemented() {
        try {
            return isMethodImplemented("setDecorations");
        } catch (UnsatisfiedLinkError ignore) {
            logger.warn("RxAWT.isMethodImplemented() native method not found in rxawt library!");
            return false;
        }
    }

    public static boolean isSetPointerGrabImplemented() {
        try {
            return isMethodImplemented("setPointerGrab");
        } catch (UnsatisfiedLinkError ignore) {
            logger.warn("RxAWT.isMethodImplemented() native method not found in rxawt library!");
            return false;
        }
    }

    public static boolean isGetPrimaryDisplayIndexImplemented() {
        try {
            return isMethodImplemented("getPrimaryDisplayIndex");
        } catch (UnsatisfiedLinkError ignore) {
            logger.warn("RxAWT.isMethodImplemented() native method not found in rxawt library!");
            return false;
        }
    }

    public static boolean isGetMonitorRectangleImplemented() {
        try {
            return isMethodImplemented("getMonitorRectangle");
        } catch (UnsatisfiedLinkError ignore) {
            logger.warn("RxAWT.isMethodImplemented() native method not found in rxawt library!");
            return false;
        }
    }

    public static boolean isGetMonitorUsableRectangleImplemented() {
        try {
            return isMethodImplemented("getMonitorUsableRectangle");
        } catch (UnsatisfiedLinkError ignore) {
            logger.warn("RxAWT.isMethodImplemented() native method not found in rxawt library!");
            return false;
        }
    }

    /**
     * The name passed must match the native method's name exactly, e.g. "hookWindowEvents".
     */
    private static native boolean isMethodImplemented(String name);

    //
    // Window Z-Order Routines
    //

    /**
     * Places window directly below insertBelow in the native z-order. Returns true if successful.
     */
    public static native boolean setZOrder(Window window, Window insertBelow);

    /**
     * Put window above insertAbove in the ZOrder stack.
     * @param window window
     * @param insertAbove window
     * @return true if successful
     */
    public static native boolean setZOrderAbove(Window window, Window insertAbove);

    /**
     * Sorts the given windows in place by their native z-order, topmost first.
     */
    public static native void sortWindowsByZOrder(Window[] windows);


    /**
     * Hooks the given window so that changes to its native z-order raise z-order events. Only hooked windows need
     * {@link #unhookWindowEvents}.
     */
    public static native void hookWindowEvents(Window window);

    /**
     * Call only for windows previously passed to hookWindowEvents; ZOrderManager pairs the two
     * calls by add and remove.
     */
    public static native void unhookWindowEvents(Window window);


    //
    // Window Unclipped Shape Routines
    //

    public static native boolean setShape(Object peer, short[] shape, boolean immediateRepaint);

    public static native void shapePainted(Object peer);


    //
    // Other Window Routines
    //

    public static native boolean isCapsLockSet();

    public static native void setDecorations(Object peer, int decorations);

    public static native void setPointerGrab(Object peer, boolean grab);

    public static native void setActiveWindow(Object window);


    //
    // Monitor Routines
    //
    public static native int getPrimaryDisplayIndex();

    public static native int[] getMonitorRectangle(int monitor);

    public static native int[] getMonitorUsableRectangle(int monitor);

    /**
     * Static-only bridge; never instantiated.
     */
    private RxAWT() {
    }
}
