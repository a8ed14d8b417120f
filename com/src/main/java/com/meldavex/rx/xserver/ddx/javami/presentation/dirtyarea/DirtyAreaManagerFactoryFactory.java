/*
 * Chooses which kind of dirty area manager components get, once, when the class is initialised.
 * Three stateless factory constants each build a new manager per component, and getDefaultFactory
 * picks one of them from the DirtyAreaManager system property to store in defaultFactory.
 */
package com.meldavex.rx.xserver.ddx.javami.presentation.dirtyarea;

import com.meldavex.rx.util.SystemProperties;
import com.meldavex.rx.xserver.ddx.javami.presentation.panel.IPaintable;

import org.jetbrains.annotations.NotNull;

/**
 * The public-facing outward facing location to construct an appropriate dirty area manager factory.
 */
public class DirtyAreaManagerFactoryFactory {

    @NotNull
    private static final IDirtyAreaManagerFactory scheduledFactory = new IDirtyAreaManagerFactory() {
        @Override
        @NotNull
        public IDirtyAreaManager build(IPaintable component) {
            return new ScheduledDirtyAreaManager(component);
        }
    };

    @NotNull
    private static final IDirtyAreaManagerFactory immediateFactory = new IDirtyAreaManagerFactory() {
        @Override
        @NotNull
        public IDirtyAreaManager build(IPaintable component) {
            return new ImmediateDirtyAreaManager(component);
        }
    };

    @NotNull
    private static final IDirtyAreaManagerFactory directFactory = new IDirtyAreaManagerFactory() {
        @Override
        @NotNull
        public IDirtyAreaManager build(IPaintable component) {
            return new DirectDirtyAreaManager(component);
        }
    };


    /**
     * The default Factory determined using the DirtyAreaManager system property.
     * <p>
     *     Possible values: Scheduled, Immediate, Direct<br>
     *     Default: Scheduled
     * </p>
     */
    @NotNull
    public static final IDirtyAreaManagerFactory defaultFactory = getDefaultFactory();

    @NotNull
    private static IDirtyAreaManagerFactory getDefaultFactory() {
        IDirtyAreaManagerFactory factory;
        // String switches are case-sensitive and the default label shares the Scheduled branch, so
        // any value other than exactly Immediate or Direct, such as "direct" in lower case,
        // selects the scheduled factory.
        switch (SystemProperties.DirtyAreaManager.get()) {
            default:
            case "Scheduled":
                factory = scheduledFactory;
                break;
            case "Immediate":
                factory = immediateFactory;
                break;
            case "Direct":
                factory = directFactory;
                break;
        }
        // Factory could only be null if this ran before the three constants were set. Because
        // defaultFactory is declared after them, static initialisation assigns them first. Moving
        // it above them would break that.
        assert factory != null;
        return factory;
    }


    /**
     * Prevent construction.
     */
    private DirtyAreaManagerFactoryFactory() {
    }
}
