/*
 * An empty JPopupMenu subclass that adds no members or behaviour.
 */
package com.meldavex.rx.xmanager.view;

import javax.swing.JPopupMenu;

public class CommandPopupMenu extends JPopupMenu {
}
