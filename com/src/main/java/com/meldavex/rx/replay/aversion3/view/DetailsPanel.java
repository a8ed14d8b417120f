/*
 * Fills the whole panel with one read-only, non-wrapping text area inside a scroll pane, and binds
 * it to the presentation's details text area component. Layout happens before binding because the
 * text area only exists once setupUi has run.
 */
package com.meldavex.rx.replay.aversion3.view;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.replay.aversion3.present.TraceFilePresentation;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Container;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class DetailsPanel extends JPanel {
  private JPanel mainPanel;
  private JTextArea packetDetails;

  /**
   * Makes the panel its own root, so setupUi lays out directly into this instance.
   */
  private void createUIComponents() {
    this.mainPanel = this;
  }

  public DetailsPanel(TraceFilePresentation pres) {
    setupUi();
    Bindings.bind(packetDetails, pres.getDetailsTextArea());
  }


  private void setupUi() {
    this.createUIComponents();
    Container panel1 = mainPanel;
    panel1.setLayout(new FormLayout("fill:d:grow", "center:d:grow"));
    JScrollPane scrollPane1 = new JScrollPane();
    panel1.add(scrollPane1, new CellConstraints(1, 1, 1, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
    JTextArea textArea1 = new JTextArea();
    packetDetails = textArea1;
    // Fifty columns sets the preferred width; with line wrapping off, long lines scroll
    // horizontally instead.
    textArea1.setColumns(50);
    textArea1.setEditable(false);
    textArea1.setLineWrap(false);
    scrollPane1.setViewportView(textArea1);
  }


  public JComponent $$$getRootComponent$$$() {
    return this.mainPanel;
  }
}
