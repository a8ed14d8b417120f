package com.meldavex.rx.replay.aversion2.view;

import java.util.ResourceBundle;

/**
 *  Holder for static resources in this package
 */
public class ReplayV2Resources
{
    /**
     * Loaded once at class initialization, shared by every view in the package.
     */
    public static final ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.replay.aversion2.view.ReplayV2");

    private ReplayV2Resources()
    {}
}
