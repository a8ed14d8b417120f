/*
 * Declares the steps of a window configuration operation: a gate that decides whether to proceed,
 * then hooks for changing windows, validating, handling exposures and updating the pointer.
 */
package com.meldavex.rx.xserver.dix.windowconfig;

interface IWindowConfigurator {
    boolean shouldConfigure();
    void beforeConfiguration();
    void windowConfiguration();
    void beforeValidate();
    void validate();
    void afterValidatePreExposures();
    void afterValidateExposures();
    void updatePointer();
}
