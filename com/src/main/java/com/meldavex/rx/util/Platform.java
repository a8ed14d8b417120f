package com.meldavex.rx.util;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.SystemTray;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Locale;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Platform decisions for the application classes. The deployment decisions shared with the launcher are made by
 * {@link com.meldavex.rx.launcher.Platform}; this class adds the runtime and GUI ones.
 */
public final class Platform {

    public static final String LINE_SEPARATOR = com.meldavex.rx.launcher.Platform.LINE_SEPARATOR;

    /**
     * The corporate typeface, used for the titles of the metric (settings) windows when it is installed.
     */
    private static final String CORPORATE_FONT_FAMILY = "Metric";

    public static final Font METRIC_WINDOW_FONT = new Font(CORPORATE_FONT_FAMILY, Font.BOLD, 12);

    @Nullable
    private static Boolean corporateFontInstalled = null;

    private Platform() {
    }

    public static boolean isWindows() {
        return com.meldavex.rx.launcher.Platform.isWindows();
    }

    public static boolean isLinux() {
        return com.meldavex.rx.launcher.Platform.isLinux();
    }

    public static File getInstallRoot() {
        return com.meldavex.rx.launcher.Platform.getInstallRoot();
    }

    public static String[] getJvmArguments() {
        return com.meldavex.rx.launcher.Platform.getJvmArguments();
    }

    public static JavaVersion getJavaVersion() {
        return JavaVersion.getInstance(System.getProperty("java.version"));
    }

    public static boolean is64Bit() {
        String dataModel = System.getProperty("sun.arch.data.model");
        return dataModel != null ? dataModel.equals("64") : System.getProperty("os.arch").contains("64");
    }

    public static boolean isMultiProcessor() {
        return Runtime.getRuntime().availableProcessors() > 1;
    }

    public static boolean isSystemTraySupported() {
        return !GraphicsEnvironment.isHeadless() && SystemTray.isSupported();
    }

    /**
     * The X11 system trays draw the transparent pixels of a tray icon black, so icons without transparency
     * are needed there.
     */
    public static boolean hasTrayIconTransparencyBug() {
        return isLinux();
    }

    /**
     * True when the corporate typeface is installed, so the GUI uses it.
     */
    public static synchronized boolean useCorporateFont() {
        if (corporateFontInstalled == null) {
            corporateFontInstalled = !GraphicsEnvironment.isHeadless() && Arrays.asList(
                GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()).contains(CORPORATE_FONT_FAMILY);
        }
        return corporateFontInstalled;
    }

    /**
     * Sets the system look and then applies the fonts. A failure is logged (when a logger is given) and the
     * default look stays.
     */
    public static void setPlatformLook(@Nullable Logger logger, String productName) {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            if (logger != null) {
                logger.warn("Unable to set the platform look for " + productName, e);
            }
        }
        applyFonts();
    }

    /**
     * Switches the look's fonts to the corporate typeface, keeping style and size, when it is installed and can
     * display the default locale's language; otherwise the look's own fonts stay.
     */
    public static void applyFonts() {
        if (useCorporateFont()) {
            String sample = Locale.getDefault().getDisplayLanguage();
            for (Enumeration<Object> keys = UIManager.getDefaults().keys(); keys.hasMoreElements(); ) {
                Object key = keys.nextElement();
                Object value = UIManager.get(key);
                if (value instanceof FontUIResource) {
                    Font font = (Font) value;
                    Font corporate = new Font(CORPORATE_FONT_FAMILY, font.getStyle(), font.getSize());
                    if (corporate.canDisplayUpTo(sample) == -1) {
                        UIManager.put(key, new FontUIResource(corporate));
                    }
                }
            }
        }
    }

    /**
     * Runs the runnable on the Swing thread and waits for it; on the Swing thread it runs at once. An exception
     * thrown by the runnable is thrown again here.
     */
    public static void swingInvokeAndWait(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(runnable);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                } else if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new IllegalStateException(cause);
            }
        }
    }

    /**
     * Runs the runnable on the Swing thread and waits on the lock until the runnable notifies it; on the Swing
     * thread it runs at once. The runnable must notify the lock when it is done.
     */
    public static void syncWithSwing(Runnable runnable, Object lock) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            synchronized (lock) {
                SwingUtilities.invokeLater(runnable);
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
}
