/*
 * Holds a single XwdImagePanel, exposed as a plain JPanel through getForm and the root accessor,
 * and passes each image given to setImage straight to that panel.
 */
package com.meldavex.rx.replay.aversion3.view;

import com.meldavex.rx.replay.aversion2.view.XwdImagePanel;
import com.meldavex.rx.replay.aversion2.xwd.X11WDFile;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class DirectiveCompareImageForm {
  private JPanel panel;

  public DirectiveCompareImageForm() {
    setupUi();
  }


  public JPanel getForm() {
    return panel;
  }

  private void createUIComponents() {
    panel = new XwdImagePanel();
  }


  /**
   * The cast works because createUIComponents, called from the constructor, always stores an
   * XwdImagePanel in panel.
   */
  public void setImage(X11WDFile image) {
    ((XwdImagePanel) panel).setImage(image);
  }


  private void setupUi() {
    this.createUIComponents();
    JPanel panel1 = panel;
  }


  public JComponent $$$getRootComponent$$$() {
    return panel;
  }
}
