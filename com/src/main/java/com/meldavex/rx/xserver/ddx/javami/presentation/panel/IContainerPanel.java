/*
 * Combines the containment contract with panel operations in one type.
 */
package com.meldavex.rx.xserver.ddx.javami.presentation.panel;

public interface IContainerPanel extends IContainer, IPanel {

}
