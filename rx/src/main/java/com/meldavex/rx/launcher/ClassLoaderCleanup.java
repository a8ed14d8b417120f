/*
 * Static helpers that clear references held by JVM-wide and Swing/AWT state (focus owner, system
 * clipboard, menu selection, look-and-feel painter caches, serialization descriptor caches, bean
 * introspection caches) so that classes from an unloaded class loader are not kept reachable.
 * before() rearms the one-shot error report, and after() runs every clearing step in turn. Each
 * step catches its own expected failures and passes them to error(), so one failing step does not
 * stop the rest, and at most one warning is logged per before/after cycle.
 */
package com.meldavex.rx.launcher;

import java.awt.DefaultKeyboardFocusManager;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.beans.Introspector;
import java.io.ObjectStreamClass;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JWindow;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class for cleaning up common memory leaks to allow classes to be unloaded.
 */
class ClassLoaderCleanup {

    private static final Logger logger = LogManager.getLogger();
    /**
     * Set once a warning has been logged; reset by before() so a later cycle can report again.
     */
    private static final AtomicBoolean errorReported = new AtomicBoolean(false);

//------------------------------------------------------------------------------

    public static void before(){
        errorReported.set(false);
        if (! GraphicsEnvironment.isHeadless()) {
        }
    }


//------------------------------------------------------------------------------


    public static void after() {
        // Each step runs independently, since every step except the AWT one (headless-guarded)
        // catches its own failures, so a failure in one does not skip the later clears.
        clearAWT();
        clearCachesInObjectStreamClass();
        clearActionPropertyChangeListenerRefQueue();
        Introspector.flushCaches();
    }

//------------------------------------------------------------------------------

    public static void clearAWT() {
        // In a headless environment none of the AWT or Swing clears run, which avoids touching the
        // display subsystem.
        if (!GraphicsEnvironment.isHeadless()) {
            DefaultKeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
            clearClipboardReferences();
            clearMenuUIReferences();
            flushImageCachesInCachedPainter();
        }
    }

//------------------------------------------------------------------------------

    public static void clearActionPropertyChangeListenerRefQueue(){
        new UselessButton();            //creating an action property change listener drains its reference queue.
    }


//------------------------------------------------------------------------------

    protected static void clearClipboardReferences() {
		// A new text selection replaces whatever the clipboard held, so the clipboard no longer
		// references the previous contents; an IllegalStateException from an unavailable clipboard
		// is only reported.
		try {
			StringSelection stringSelection = new StringSelection("");
			Toolkit toolkit = Toolkit.getDefaultToolkit();
			Clipboard clipboard = toolkit.getSystemClipboard();
			clipboard.setContents(stringSelection, null);
		} catch (IllegalStateException e) {
			error(e);
		}
    }

//------------------------------------------------------------------------------

    private static void flushImageCachesInCachedPainter() {
        try {
            // Re-installing the current look and feel rebuilds its UI defaults, which is what
            // flushes the cached painter images.
            UIManager.setLookAndFeel(UIManager.getLookAndFeel());
        } catch (UnsupportedLookAndFeelException e) {
            error(e);
        }
    }

//------------------------------------------------------------------------------

    private static void clearCachesInObjectStreamClass(){
        try {
            // Reaches private static maps inside ObjectStreamClass's nested Caches class by
            // reflection and empties both; any reflective failure, including runtime access
            // errors, is only reported through error().
            Class cachesClass = getInnerClass(ObjectStreamClass.class, "Caches");
            Field localDescsField = cachesClass.getDeclaredField("localDescs");
            localDescsField.setAccessible(true);
            Map localDescsMap = (Map) localDescsField.get(null);
            localDescsMap.clear();

            Field reflectorsField = cachesClass.getDeclaredField("reflectors");
            reflectorsField.setAccessible(true);
            Map reflectorsMap = (Map) reflectorsField.get(null);
            reflectorsMap.clear();

        } catch (NoSuchFieldException | IllegalAccessException | ClassNotFoundException | RuntimeException e) {
            error(e);
        }
    }

//------------------------------------------------------------------------------


    private static void clearMenuUIReferences() {

            // Queued on the event dispatch thread, so this work runs asynchronously after
            // clearAWT() and after() have returned.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    clearMnemonicListenerIndirectly();
                    MenuSelectionManager.defaultManager().clearSelectedPath();
                }

                private void clearMnemonicListenerIndirectly() {
                    // A zero-size window with a one-menu bar is shown, its menu clicked, then
                    // everything hidden and disposed; this cycles the menu UI so it drops
                    // references to earlier menus.
                    JWindow w = new JWindow();
                    w.setLocation(0, 0);
                    w.setSize(0, 0);
                    JMenuBar mb = new JMenuBar();
                    JMenu m = new JMenu("");
                    mb.add(m);
                    w.getRootPane().setJMenuBar(mb);
                    w.setVisible(true);
                    m.doClick();
                    m.setVisible(false);
                    w.setVisible(false);
                    w.dispose();
                }
            });
    }

//------------------------------------------------------------------------------

    private static Class<?> getInnerClass(Class<?> outer, String innerName) throws ClassNotFoundException {
        // Matches on simple name among the declared nested classes, for example "Caches"; if none
        // matches, a ClassNotFoundException named like "java.io.ObjectStreamClass$Caches" is
        // thrown.
        for (Class<?> inner : outer.getDeclaredClasses()) {
            if (inner.getSimpleName().equals(innerName)) {
                return inner;
            }
        }
        throw new ClassNotFoundException(outer.getCanonicalName() + "$" + innerName);
    }

//------------------------------------------------------------------------------


    private static void error(Throwable t) {
        // getAndSet makes the check and the flag update atomic, so concurrent failures still log
        // only once.
        if (!errorReported.getAndSet(true)) {
            logger.warn("Unexpected exception: ", t);
        }
    }

//------------------------------------------------------------------------------

    private static class UselessButton extends JButton{
        private UselessButton(){
            // createActionPropertyChangeListener is protected, so a subclass is needed to call it;
            // the no-op action exists only to trigger listener creation.
            createActionPropertyChangeListener(new AbstractAction() {
                public void actionPerformed(ActionEvent e) {}
            });
        }
    }

//------------------------------------------------------------------------------

    private ClassLoaderCleanup(){
    }

}
