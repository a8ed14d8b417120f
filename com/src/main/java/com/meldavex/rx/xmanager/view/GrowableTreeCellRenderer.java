/*
 * Adds nothing; it inherits all of DefaultTreeCellRenderer's behaviour.
 */
package com.meldavex.rx.xmanager.view;

import javax.swing.tree.DefaultTreeCellRenderer;

public class GrowableTreeCellRenderer extends DefaultTreeCellRenderer {
}
