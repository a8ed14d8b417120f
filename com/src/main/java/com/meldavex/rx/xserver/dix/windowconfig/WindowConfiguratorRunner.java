package com.meldavex.rx.xserver.dix.windowconfig;

import org.jetbrains.annotations.NotNull;

/**
 * Helper class for running {@link IWindowConfigurator}s.
 */
public class WindowConfiguratorRunner {
    /**
     * Runs the supplied configurator by calling its methods in a right order.
     *
     * @param configurator the configurator to run
     */
    public static void run(@NotNull IWindowConfigurator configurator) {
        // If shouldConfigure returns false, no other step runs. The order is fixed because each
        // step relies on state captured or marked by the steps before it.
        if (configurator.shouldConfigure()) {
            configurator.beforeConfiguration();
            configurator.windowConfiguration();
            configurator.beforeValidate();
            configurator.validate();
            configurator.afterValidatePreExposures();
            configurator.afterValidateExposures();
            configurator.updatePointer();
        }
    }

    private WindowConfiguratorRunner() {
    }
}
