/*
 * List cell renderer that picks each model reference's icon from its referent's type, client or
 * XDMCP, and from whether the reference is public. The caller supplies the four icons at
 * construction and they stay fixed afterward.
 */
package com.meldavex.rx.xmanager.view.client;

import com.meldavex.rx.xmanager.model.client.ClientDefinition;
import com.meldavex.rx.xmanager.model.reference.ModelReference;
import com.meldavex.rx.xmanager.model.xdmcp.XDMCPDefinition;
import com.meldavex.rx.xmanager.view.reference.NamedReferenceListCellRenderer;

import javax.swing.Icon;
import javax.swing.JLabel;

public class LaunchItemNamedReferenceListCellRenderer extends NamedReferenceListCellRenderer {
    private final Icon normalClientIcon;
    private final Icon publicClientIcon;
    private final Icon normalXDMCPIcon;
    private final Icon publicXDMCPIcon;

    public LaunchItemNamedReferenceListCellRenderer(Icon normalClientIcon, Icon publicClientIcon, Icon normalXDMCPIcon, Icon publicXDMCPIcon) {
        super();
        this.normalClientIcon = normalClientIcon;
        this.publicClientIcon = publicClientIcon;
        this.normalXDMCPIcon = normalXDMCPIcon;
        this.publicXDMCPIcon = publicXDMCPIcon;
    }

    /**
     * References to any other referent type get a null icon, so the label shows no icon rather
     * than keeping whatever icon it already held.
     */
    @Override
    protected void setIcon(JLabel label, ModelReference ref) {
        if (ref.getReferent() instanceof ClientDefinition) {
            label.setIcon(ref.isPublic() ? publicClientIcon : normalClientIcon);
        } else if (ref.getReferent() instanceof XDMCPDefinition) {
            label.setIcon(ref.isPublic() ? publicXDMCPIcon : normalXDMCPIcon);
        } else {
            label.setIcon(null);
        }
    }


}
