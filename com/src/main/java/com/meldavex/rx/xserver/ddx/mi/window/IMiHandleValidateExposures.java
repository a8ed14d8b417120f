/*
 * Serializable hook that paints exposures left after validating a window's tree.
 */
package com.meldavex.rx.xserver.ddx.mi.window;

import com.meldavex.rx.xserver.dix.Window;

import java.io.Serializable;

public interface IMiHandleValidateExposures extends Serializable {
    void miHandleValidateExposures(Window pWin);
}
