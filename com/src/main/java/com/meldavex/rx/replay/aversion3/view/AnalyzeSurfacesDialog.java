/*
 * Builds a modeless dialog that shows two sortable tables, one for clients and one for pixmaps,
 * above a right-aligned Close button, all driven by an AnalyzeSurfacesPresentation. The
 * constructor first creates and lays out the widgets in setupUi, then adds localized columns to
 * each table and hands the tables and the button to Bindings.bind together with the matching
 * presentation component or command. The shared factory from getFactory builds a new dialog for
 * each owner and presentation it is given.
 */
package com.meldavex.rx.replay.aversion3.view;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.dialog.AbstractWindowFactory;
import com.meldavex.rx.bind.view.dialog.PresentationDialog;
import com.meldavex.rx.bind.view.dialog.WindowFactory;
import com.meldavex.rx.guiutils.TableColumnFactory;
import com.meldavex.rx.replay.aversion3.present.AnalyzeSurfacesPresentation;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Presentation dialog for displaying the results of an analysis of client surfaces.
 */
public class AnalyzeSurfacesDialog extends PresentationDialog<AnalyzeSurfacesPresentation> {

  /**
   * Has no state, so a single instance is shared, and each create call builds a separate dialog
   * for the given owner and presentation.
   */
  private static class Factory extends AbstractWindowFactory<AnalyzeSurfacesPresentation> {
    public Window create(Window owner, AnalyzeSurfacesPresentation pres) {
      return new AnalyzeSurfacesDialog(owner, pres);
    }
  }

  private static final Factory factory = new Factory();

  public static WindowFactory<AnalyzeSurfacesPresentation> getFactory() {
    return factory;
  }

  private final ResourceBundle resources;
  private JPanel contentPane;
  private JTable clientTable;
  private JButton closeButton;
  private JTable pixmapTable;

  public AnalyzeSurfacesDialog(Window owner, AnalyzeSurfacesPresentation pres) {
    super(owner, pres, Dialog.ModalityType.MODELESS);
    // Column headers and the title come from ReplayMainFrame's bundle, while setupUi reads the
    // button label from the ReplayV3 bundle itself.
    this.resources = ReplayMainFrame.resources;
    // Must run before everything below, because setupUi is what creates contentPane, both tables
    // and closeButton; until then those fields are null.
    setupUi();

    setTitle(resources.getString("PlaybackPAnalyzeSurfacesDLG_CAPTION_AnalyzeSurfaces"));
    setContentPane(contentPane);
    setDefaultButton(closeButton);

    // With automatic column creation off, the hand-added columns below survive when the bound
    // model is installed; otherwise JTable would rebuild its columns from the model.
    clientTable.setAutoCreateColumnsFromModel(false);
    addTableColumn(clientTable, "AnalyzeSurfaceDLG_ClientTable_ClientIndex", "Replay.Playback.Analyze.ClientIndex");
    addTableColumn(clientTable, "AnalyzeSurfaceDLG_ClientTable_WindowCount", "Replay.Playback.Analyze.WindowCount");
    addTableColumn(clientTable, "AnalyzeSurfaceDLG_ClientTable_PixmapCount", "Replay.Playback.Analyze.PixmapCount");
    addTableColumn(clientTable, "AnalyzeSurfaceDLG_ClientTable_PixmapKB", "Replay.Playback.Analyze.PixmapKB");
    Bindings.bind(clientTable, pres.getClientTableComponent());

    pixmapTable.setAutoCreateColumnsFromModel(false);
    addTableColumn(pixmapTable, "AnalyzeSurfaceDLG_PixmapTable_Description", "Replay.Playback.Analyze.Description");
    // Reuses the client table's PixmapKB header key, so both tables show the same header text for
    // that column.
    addTableColumn(pixmapTable, "AnalyzeSurfaceDLG_ClientTable_PixmapKB", "Replay.Playback.Analyze.PixmapKB");
    addTableColumn(pixmapTable, "AnalyzeSurfaceDLG_PixmapTable_Instances", "Replay.Playback.Analyze.Instances");
    addTableColumn(pixmapTable, "AnalyzeSurfaceDLG_PixmapTable_Duplicates", "Replay.Playback.Analyze.Duplicates");
    Bindings.bind(pixmapTable, pres.getPixmapTableComponent());

    Bindings.bind(closeButton, pres.getCloseCommand());

    setLocationRelativeTo(owner);

    pack();
  }


  /**
   * Only headerKey is resolved through resources; tooltipKey is passed to TableColumnFactory
   * unchanged, and a missing headerKey makes getString throw MissingResourceException.
   */
  private void addTableColumn(JTable table, String headerKey, String tooltipKey) {
    TableColumnFactory.addColumn(table, resources.getString(headerKey), tooltipKey);
  }


  /**
   * Uses two nested single-column FormLayouts: the outer one stacks the table area, a 4dlu gap and
   * the button row, and the inner one stacks the two scroll panes around a 4dlu gap, with both
   * rows growing so that extra height is shared between the tables.
   */
  private void setupUi() {
    JPanel panel1 = new JPanel();
    contentPane = panel1;
    panel1.setLayout(new FormLayout("fill:d:grow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
    Container panel2 = new JPanel();
    panel2.setLayout(new FormLayout("fill:d:grow", "center:d:grow,top:4dlu:noGrow,center:d:grow"));
    panel1.add(panel2, new CellConstraints(1, 1, 1, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
    JScrollPane scrollPane1 = new JScrollPane();
    panel2.add(scrollPane1, new CellConstraints(1, 1, 1, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
    JTable table1 = new JTable();
    clientTable = table1;
    table1.setAutoCreateRowSorter(true);
    // The value 4 is JTable.AUTO_RESIZE_ALL_COLUMNS, so any change in width is spread over every
    // column.
    table1.setAutoResizeMode(4);
    // Only the client table stretches to fill its viewport height; the pixmap table below sets
    // just a 500x150 preferred viewport.
    table1.setFillsViewportHeight(true);
    table1.setPreferredScrollableViewportSize(new Dimension(450, 150));
    scrollPane1.setViewportView(table1);
    JScrollPane scrollPane2 = new JScrollPane();
    panel2.add(scrollPane2, new CellConstraints(1, 3, 1, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
    JTable table2 = new JTable();
    pixmapTable = table2;
    table2.setAutoCreateRowSorter(true);
    table2.setAutoResizeMode(4);
    table2.setPreferredScrollableViewportSize(new Dimension(500, 150));
    scrollPane2.setViewportView(table2);
    Container panel3 = new JPanel();
    panel3.setLayout(new FormLayout("fill:d:noGrow", "center:d:noGrow"));
    // The button panel goes into the outer grid's third row and is aligned to the right edge.
    panel1.add(panel3, new CellConstraints(1, 3, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    JButton button1 = new JButton();
    closeButton = button1;
    // The value 0 is SwingConstants.CENTER.
    button1.setHorizontalAlignment(0);
    loadButtonText(button1, ResourceBundle.getBundle("com/meldavex/rx/replay/aversion3/view/ReplayV3").getString("DLG_BTN_UniversalClose"));
    panel3.add(button1, new CellConstraints(1, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
  }


  public JComponent $$$getRootComponent$$$() {
    return contentPane;
  }


  /**
   * Removes the ampersand markers and keeps only the first marked character as the mnemonic, with
   * its index taken in the cleaned text; a doubled ampersand yields a literal '&' and a trailing
   * single '&' is dropped. For example, "Save && E&xit" becomes "Save & Exit" with mnemonic 'x' at
   * index 8.
   */
  private void loadButtonText(AbstractButton button, String text) {
    StringBuffer buffer = new StringBuffer();
    int index = 0;
    boolean haveMnemonic = false;
    char mnemonic = 0;
    int mnemonicIndex = -1;
    while (index < text.length()) {
      if (text.charAt(index) == '&') {
        ++index;
        if (index == text.length()) {
          break;
        }
        if (!haveMnemonic && text.charAt(index) != '&') {
          haveMnemonic = true;
          mnemonic = text.charAt(index);
          mnemonicIndex = buffer.length();
        }
      }
      buffer.append(text.charAt(index));
      ++index;
    }
    button.setText(buffer.toString());
    if (haveMnemonic) {
      button.setMnemonic(mnemonic);
      button.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }
}
