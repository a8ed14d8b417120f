/*
 * Keeps a bar of rotated-text toggle buttons in step with an observable list of trace file panels.
 * A mirrored list builds one button per panel, and each button is bound to the main presentation's
 * shared tab selection, paired with that panel's presentation. A list listener then inserts or
 * removes each button in the bar at the same index as its panel, so the order of the bar follows
 * the order of the list.
 */
package com.meldavex.rx.replay.aversion3.view;

import com.meldavex.rx.bind.model.MirroredElementFactory;
import com.meldavex.rx.bind.model.list.AddRemoveListListener;
import com.meldavex.rx.bind.model.list.ListListener;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.mirrored.MirroredList;
import com.meldavex.rx.bind.presentation.component.MutableComponent;
import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.guiutils.RotatedTextIcon;
import com.meldavex.rx.guiutils.components.ModeBar;
import com.meldavex.rx.replay.aversion3.present.ReplayMainFramePresentation;
import com.meldavex.rx.replay.aversion3.present.TraceFilePresentation;

import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

public class TraceFilesTabBar extends ModeBar {
    private final MirroredList<TraceFilePanel,JToggleButton> fileTabs;
    private final ListListener<JToggleButton> tabListener;

    public TraceFilesTabBar(final ReplayMainFramePresentation presentation, ObservableList<TraceFilePanel> filePanels) {
        super(2);
        setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));

        final Font font = UIManager.getFont("Button.font");
        final Insets tabMargins = new Insets(6,6,6,6);
        // One selection component is shared by every tab button; each binding pairs it with a
        // different panel's presentation.
        final MutableComponent<TraceFilePresentation> tabSelection = presentation.getTabComponent();

        // one rotated-text toggle button per trace file panel
        fileTabs = MirroredList.create(filePanels, new MirroredElementFactory<TraceFilePanel,JToggleButton>() {
            @Override public JToggleButton create(TraceFilePanel element) {
                JToggleButton result;
                // The label is the file name's value read once, when the button is created.
                result = new JToggleButton(new RotatedTextIcon(2, null, font, element.getPresentation().getFileName().getValue()));

                requestFocusOnSelect(result);
                result.setMargin(tabMargins);

                Bindings.bind(result, tabSelection, element.getPresentation());
                return result;
            }
        });


        // Buttons are placed by list index, so the bar's child order must match the mirrored
        // list's order.
        tabListener = new TabListener();
        fileTabs.addListListener(tabListener);
    }

    private void requestFocusOnSelect(final JToggleButton button) {
            button.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    // Focus is requested only when the item becomes selected; deselection leaves
                    // focus where it is.
                    if ( button.isSelected())
                        button.requestFocus();
                }
            });

    }

    private class TabListener extends AddRemoveListListener<JToggleButton> {
        @Override public void added(int index, JToggleButton elementAdded) {
            add(elementAdded,index);

        }

        @Override public void removed(int index, JToggleButton elementRemoved) {
            // Removal is by position rather than by button, which relies on the bar and the list
            // holding the same order.
            remove(index);
        }

    }

}
