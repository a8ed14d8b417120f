/*
 * Attaches Swing widgets to presentation-layer objects through static bind overloads and detaches
 * them again through unbind. Most overloads follow one pattern: verifyNotBound rejects a widget
 * that already holds a value under CONNECTOR_KEY, a connector class builds the link, and the
 * returned Connector is stored in that client property so that unbind can find it, call its unbind
 * and clear the slot. List, combo, table and tree overloads first build the Swing models from
 * factories or adapters, then pass them to a general overload that does the check and the store.
 * Drop panes and section bars keep their connector on an inner toggle button or combo box and
 * switch animation off while connecting. Column widths use their own key, and the action and
 * dialog overloads store nothing on any widget.
 */
package com.meldavex.rx.bind.view;

import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.tree.Node;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.BooleanLabel;
import com.meldavex.rx.bind.presentation.component.CheckComponent;
import com.meldavex.rx.bind.presentation.component.ComboComponent;
import com.meldavex.rx.bind.presentation.component.Component;
import com.meldavex.rx.bind.presentation.component.DateLabel;
import com.meldavex.rx.bind.presentation.component.DialogComponent;
import com.meldavex.rx.bind.presentation.component.ListComponent;
import com.meldavex.rx.bind.presentation.component.MutableComponent;
import com.meldavex.rx.bind.presentation.component.NumericField;
import com.meldavex.rx.bind.presentation.component.NumericLabel;
import com.meldavex.rx.bind.presentation.component.PasswordField;
import com.meldavex.rx.bind.presentation.component.ProgressComponent;
import com.meldavex.rx.bind.presentation.component.RadioComponent;
import com.meldavex.rx.bind.presentation.component.RollingLogComponent;
import com.meldavex.rx.bind.presentation.component.SliderComponent;
import com.meldavex.rx.bind.presentation.component.TableComponent;
import com.meldavex.rx.bind.presentation.component.TextArea;
import com.meldavex.rx.bind.presentation.component.TextField;
import com.meldavex.rx.bind.presentation.component.TextLabel;
import com.meldavex.rx.bind.presentation.dialog.DialogPresentation;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.list.CheckListComponent;
import com.meldavex.rx.bind.presentation.tree.TreeComponent;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.view.command.LocalizedCommandAction;
import com.meldavex.rx.bind.view.dialog.WindowController;
import com.meldavex.rx.bind.view.dialog.WindowFactory;
import com.meldavex.rx.bind.view.list.CheckListModelAdapter;
import com.meldavex.rx.bind.view.list.DefaultListModelFactory;
import com.meldavex.rx.bind.view.list.DefaultListSelectionModelFactory;
import com.meldavex.rx.bind.view.list.ListModelAdapter;
import com.meldavex.rx.bind.view.list.ListModelFactory;
import com.meldavex.rx.bind.view.list.SingleListSelection;
import com.meldavex.rx.bind.view.table.DefaultTableModelFactory;
import com.meldavex.rx.bind.view.table.SortedRowSelectionConverter;
import com.meldavex.rx.bind.view.table.TableModelFactory;
import com.meldavex.rx.bind.view.tree.SingleTreeSelection;
import com.meldavex.rx.bind.view.tree.TreeModelAdapter;
import com.meldavex.rx.guiutils.components.CardPanel;
import com.meldavex.rx.guiutils.components.CheckBoxDropPane;
import com.meldavex.rx.guiutils.components.CheckList;
import com.meldavex.rx.guiutils.components.CheckListModel;
import com.meldavex.rx.guiutils.components.ComboBoxDropPane2;
import com.meldavex.rx.guiutils.components.DropPane;
import com.meldavex.rx.guiutils.components.ElapsedTimeLabel;
import com.meldavex.rx.guiutils.components.FramePanel;
import com.meldavex.rx.guiutils.components.LinkLabel;
import com.meldavex.rx.guiutils.components.SectionBar;
import com.meldavex.rx.guiutils.components.SectionPane;
import com.meldavex.rx.guiutils.components.TabbedPane;

import java.awt.Color;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BoundedRangeModel;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.colorchooser.ColorSelectionModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.text.AbstractDocument;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class Bindings {
   /**
    * Client property key under which a widget keeps its Connector; a non-null value here is what
    * verifyNotBound treats as "bound".
    */
   public static final String CONNECTOR_KEY = "componentConnector";
   /**
    * Separate key, so a table can carry both a row binding under CONNECTOR_KEY and a column-width
    * binding at the same time.
    */
   public static final String COLUMN_WIDTH_CONNECTOR_KEY = "columnWidthConnector";

   /**
    * Does nothing if no connector is stored. Clearing the property afterwards is what allows the
    * widget to be bound again, since verifyNotBound checks only this property.
    */
   public static void unbind(JComponent component) {
      Connector connector = (Connector)component.getClientProperty(CONNECTOR_KEY);
      if (connector != null) {
         connector.unbind();
         component.putClientProperty(CONNECTOR_KEY, null);
      }
   }

   /**
    * Stores nothing on any widget and skips verifyNotBound, so calling this again simply replaces
    * the action's command.
    */
   public static void bind(LocalizedCommandAction action, Command<?> command) {
      action.setCommand(command);
   }

   /**
    * Detaches an action by setting its command to null; this overload takes no command at all.
    */
   public static void bind(LocalizedCommandAction action) {
      action.setCommand(null);
   }

   /**
    * ButtonConnector makes clicks execute the command and keeps the button's enabled flag in step
    * with it.
    */
   public static void bind(JButton button, Command<?> command) {
      verifyNotBound(button);

      Connector connector = ButtonConnector.bind(button, command);
      button.putClientProperty(CONNECTOR_KEY, connector);
   }

   /**
    * The label overloads differ only in the component type; overload resolution on the component's
    * static type selects the matching LabelConnector.connect.
    */
   public static void bind(JLabel label, TextLabel component) {
      verifyNotBound(label);

      Connector connector = LabelConnector.connect(label, component);
      label.putClientProperty(CONNECTOR_KEY, connector);
   }

   public static void bind(JLabel label, NumericLabel<?> component) {
      verifyNotBound(label);

      Connector connector = LabelConnector.connect(label, component);
      label.putClientProperty(CONNECTOR_KEY, connector);
   }

   public static void bind(JLabel label, BooleanLabel component) {
      verifyNotBound(label);

      Connector connector = LabelConnector.connect(label, component);
      label.putClientProperty(CONNECTOR_KEY, connector);
   }

   public static void bind(JLabel label, DateLabel component) {
      verifyNotBound(label);

      Connector connector = LabelConnector.connect(label, component);
      label.putClientProperty(CONNECTOR_KEY, connector);
   }

   public static void bind(JLabel label, TextField component) {
      verifyNotBound(label);

      Connector connector = LabelConnector.connect(label, component);
      label.putClientProperty(CONNECTOR_KEY, connector);
   }

   public static void bind(JLabel label, NumericField component) {
      verifyNotBound(label);

      Connector connector = LabelConnector.connect(label, component);
      label.putClientProperty(CONNECTOR_KEY, connector);
   }

   /**
    * An ElapsedTimeLabel takes only a Long-valued numeric label and uses its own connector rather
    * than LabelConnector.
    */
   public static void bind(ElapsedTimeLabel label, NumericLabel<Long> component) {
      verifyNotBound(label);

      Connector connector = ElapsedTimeLabelConnector.bind(label, component);
      label.putClientProperty(CONNECTOR_KEY, connector);
   }

   /**
    * A LinkLabel can show only a TextLabel; its connector is LinkLabelConnector.
    */
   public static void bind(LinkLabel label, TextLabel component) {
      verifyNotBound(label);

      Connector connector = LinkLabelConnector.connect(label, component);
      label.putClientProperty(CONNECTOR_KEY, connector);
   }

   /**
    * JToggleButton covers check boxes and plain toggle buttons alike; radio buttons and menu items
    * have their own overloads below.
    */
   public static void bind(JToggleButton checkBox, CheckComponent component) {
      verifyNotBound(checkBox);

      Connector connector = ToggleButtonConnector.connect(checkBox, component);
      checkBox.putClientProperty(CONNECTOR_KEY, connector);
   }

   /**
    * The connector is stored on the pane's inner toggle button, not on the pane, so it must be
    * removed with unbind(CheckBoxDropPane) or unbind of that toggle button.
    */
   public static void bind(CheckBoxDropPane checkBoxDropPane, CheckComponent component) {
      JToggleButton toggleButton = checkBoxDropPane.getToggleButton();
      verifyNotBound(toggleButton);

      ButtonModel model = checkBoxDropPane.getModel();
      // Writes of the selection go through a DropPaneSelection that wraps both the pane and the
      // component, while the button itself is driven by the pane's ButtonModel.
      MutableValue<Boolean> selection = new DropPaneSelection<Boolean>(checkBoxDropPane, component);

      // Animation is switched off only for the duration of connect and the previous setting is
      // restored afterwards, so any expand or collapse caused while connecting happens without
      // animation.
      boolean animate = checkBoxDropPane.isAnimationEnabled();
      checkBoxDropPane.setAnimationEnabled(false);
      Connector connector = ToggleButtonConnector.connect(toggleButton, component, model, selection);
      checkBoxDropPane.setAnimationEnabled(animate);

      toggleButton.putClientProperty(CONNECTOR_KEY, connector);
   }

   public static void unbind(CheckBoxDropPane checkBoxDropPane) {
      JToggleButton toggleButton = checkBoxDropPane.getToggleButton();
      unbind(toggleButton);
   }

   public static void bind(JCheckBoxMenuItem checkBoxMenuItem, CheckComponent component) {
      verifyNotBound(checkBoxMenuItem);

      Connector connector = ToggleButtonConnector.connect(checkBoxMenuItem, component);
      checkBoxMenuItem.putClientProperty(CONNECTOR_KEY, connector);
   }

   /**
    * The boolean is wrapped in a CheckComponent with Expression.TRUE as its second argument, so
    * the pane can reuse the same toggle-button connector as a check component.
    */
   public static void bind(DropPane pane, MutableValue<Boolean> expanded) {
      JToggleButton button = pane.getToggleButton();
      verifyNotBound(button);

      CheckComponent component = CheckComponent.create(expanded, Expression.TRUE);
      ButtonModel model = pane.getModel();
      MutableValue<Boolean> selection = new DropPaneSelection<Boolean>(pane, component);

      boolean animate = pane.isAnimationEnabled();
      pane.setAnimationEnabled(false);
      Connector connector = ToggleButtonConnector.connect(button, component, model, selection);
      pane.setAnimationEnabled(animate);

      button.putClientProperty(CONNECTOR_KEY, connector);
   }

   /**
    * Mirrors the bind above: the connector lives on the pane's toggle button.
    */
   public static void unbind(DropPane pane) {
      JToggleButton button = pane.getToggleButton();
      unbind(button);
   }

   public static void bind(SectionBar sectionBar, MutableValue<Boolean> expanded) {
      // Visibility defaults to the constant Expression.TRUE.
      bind(sectionBar, expanded, Expression.TRUE);
   }

   /**
    * Two connectors are created: one on the bar for visibility and one on its toggle button for
    * the expanded state. Both widgets are checked before anything is stored, so if either is
    * already bound the method throws and leaves both untouched.
    */
   public static void bind(SectionBar sectionBar, MutableValue<Boolean> expanded, Value<Boolean> visible) {
      verifyNotBound(sectionBar);

      JToggleButton button = sectionBar.getToggleButton();
      verifyNotBound(button);

      Connector connector1 = SectionBarConnector.connect(sectionBar, visible);
      sectionBar.putClientProperty(CONNECTOR_KEY, connector1);

      // Unlike the drop-pane overloads, animation is disabled only around the toggle connection,
      // not around the visibility connection made just before.
      boolean animate = sectionBar.isAnimationEnabled();
      sectionBar.setAnimationEnabled(false);

      CheckComponent component = CheckComponent.create(expanded, Expression.TRUE);
      Connector connector2 = ToggleButtonConnector.connect(button, component);
      sectionBar.setAnimationEnabled(animate);

      button.putClientProperty(CONNECTOR_KEY, connector2);
   }

   public static void unbind(SectionBar pane) {
      // The cast makes overload resolution pick unbind(JComponent), which removes the bar's own
      // connector; without it this call would select unbind(SectionBar) again and recurse without
      // end.
      unbind((JComponent)pane);

      JToggleButton button = pane.getToggleButton();
      unbind(button);
   }

   /**
    * The pane is bound to a list of section bars and an exclusive flag; the connector is stored on
    * the pane itself.
    */
   public static void bind(SectionPane pane, ObservableList<SectionBar> sections, Value<Boolean> exclusive) {
      verifyNotBound(pane);

      Connector connector = SectionPaneConnector.connect(pane, sections, exclusive);
      pane.putClientProperty(CONNECTOR_KEY, connector);
   }

   public static void bind(JRadioButton radioButton, RadioComponent component) {
      verifyNotBound(radioButton);

      Connector connector = ToggleButtonConnector.connect(radioButton, component);
      radioButton.putClientProperty(CONNECTOR_KEY, connector);
   }

   /**
    * Links a toggle button to one particular value of a mutable component; ToggleButtonConnector
    * decides how selection maps to that value.
    */
   public static <Type> void bind(JToggleButton toggleButton, MutableComponent<Type> component, Type value) {
      verifyNotBound(toggleButton);

      Connector connector = ToggleButtonConnector.connect(toggleButton, component, value);
      toggleButton.putClientProperty(CONNECTOR_KEY, connector);
   }

   public static void bind(JTextField textField, TextField component) {
      verifyNotBound(textField);

      Connector connector = FieldConnector.connect(textField, component);
      textField.putClientProperty(CONNECTOR_KEY, connector);
   }

   public static void bind(JTextField textField, NumericField component) {
      // Numeric fields default to not nullable.
      bind(textField, component, false);
   }

   public static void bind(JTextField textField, NumericField component, boolean nullable) {
      verifyNotBound(textField);

      // The cast requires the field's document to be an AbstractDocument; any other document type
      // fails here with ClassCastException before verification is complete. The filter is
      // installed before connecting and is limited by component.getMax().
      AbstractDocument doc = (AbstractDocument)textField.getDocument();
      doc.setDocumentFilter(new PositiveNumericFilter(component.getMax()));

      Connector connector = FieldConnector.connect(textField, component, nullable);
      textField.putClientProperty(CONNECTOR_KEY, connector);
   }

   public static void bind(JTextField textField, TextLabel component) {
      verifyNotBound(textField);

      Connector connector = FieldConnector.connect(textField, component);
      textField.putClientProperty(CONNECTOR_KEY, connector);
   }

   /**
    * The echo character is set to U+2022 after the connector is stored, so it overrides whatever
    * the field used before.
    */
   public static void bind(JPasswordField passwordField, PasswordField component) {
      verifyNotBound(passwordField);

      Connector connector = PasswordFieldConnector.connect(passwordField, component);
      passwordField.putClientProperty(CONNECTOR_KEY, connector);
      passwordField.setEchoChar('\u2022');
   }

   /**
    * A text area can be bound to a single-line TextField component, a TextArea component or a
    * rolling log, each through its own connector.
    */
   public static void bind(JTextArea textArea, TextField component) {
      verifyNotBound(textArea);

      Connector connector = FieldConnector.connect(textArea, component);
      textArea.putClientProperty(CONNECTOR_KEY, connector);
   }

   public static void bind(JTextArea textArea, TextArea component) {
      verifyNotBound(textArea);

      Connector connector = TextAreaConnector.connect(textArea, component);
      textArea.putClientProperty(CONNECTOR_KEY, connector);
   }

   public static void bind(JTextArea textArea, RollingLogComponent component) {
      verifyNotBound(textArea);

      Connector connector = RollingLogConnector.connect(textArea, component);
      textArea.putClientProperty(CONNECTOR_KEY, connector);
   }

   public static <ElementType> void bind(JComboBox comboBox, ComboComponent<ElementType> component) {
      // Uses the shared default list model factory for the element type.
      bind(comboBox, component, DefaultListModelFactory.<ElementType>getInstance());
   }

   @SuppressWarnings("unchecked")
   public static <ElementType> void bind(JComboBox comboBox, ComboComponent<ElementType> component, ListModelFactory<ElementType> listModelFactory) {
      // The factory builds the combo's model from the component; the raw ListModel is why
      // unchecked warnings are suppressed.
      ListModel listModel = listModelFactory.create(component);
      bind(comboBox, component, listModel);
   }

   @SuppressWarnings("unchecked")
   public static <ElementType> void bind(JComboBox comboBox, MutableComponent<ElementType> component, ListModel listModel) {
      verifyNotBound(comboBox);

      Connector connector = ComboConnector.connect(comboBox, component, listModel);
      comboBox.putClientProperty(CONNECTOR_KEY, connector);
   }

   public static <ElementType> void bind(ComboBoxDropPane2 comboBoxDropPane, ComboComponent<ElementType> component) {
      JComboBox comboBox = comboBoxDropPane.getCombo();
      verifyNotBound(comboBox);

      // The list model is built straight from component.getList() through ListModelAdapter rather
      // than through a factory, and the connector is stored on the inner combo box.
      ListModel listModel = ListModelAdapter.create(component.getList());
      MutableValue<ElementType> selection = new DropPaneSelection<ElementType>(comboBoxDropPane, component);

      boolean animate = comboBoxDropPane.isAnimationEnabled();
      comboBoxDropPane.setAnimationEnabled(false);
      Connector connector = ComboConnector.connect(comboBox, component, listModel, selection);
      comboBoxDropPane.setAnimationEnabled(animate);

      comboBox.putClientProperty(CONNECTOR_KEY, connector);
   }

   public static void unbind(ComboBoxDropPane2 comboBoxDropPane) {
      JComboBox comboBox = comboBoxDropPane.getCombo();
      unbind(comboBox);
   }

   public static <ElementType> void bind(JList list, ListComponent<ElementType> component) {
      // Both list and selection models come from the default factories, and everything ends in the
      // four-argument overload, which alone checks and stores.
      ListModel listModel = DefaultListModelFactory.<ElementType>getInstance().create(component);
      ListSelectionModel listSelectionModel = DefaultListSelectionModelFactory.<ElementType>getInstance().create(component);
      bind(list, component, listModel, listSelectionModel);
   }

   public static <ElementType> void bind(JList list, ListComponent<ElementType> component, ListModelFactory<ElementType> listModelFactory) {
      // Only the list model comes from the caller's factory; selection still uses the default
      // selection model factory.
      ListModel listModel = listModelFactory.create(component);
      ListSelectionModel listSelectionModel = DefaultListSelectionModelFactory.<ElementType>getInstance().create(component);
      bind(list, component, listModel, listSelectionModel);
   }

   public static <ElementType> void bind(JList list, ListComponent<ElementType> component, ListModelFactory<ElementType> listModelFactory, ListSelectionModel listSelectionModel) {
      // Both pieces are caller-chosen here: the factory builds the list model and the selection
      // model is used as given.
      bind(list, component, listModelFactory.create(component), listSelectionModel);
   }

   public static void bind(JList list, Component<?> component, ListModel listModel, ListSelectionModel listSelectionModel) {
      verifyNotBound(list);

      Connector connector = ListConnector.connect(list, component, listModel, listSelectionModel);
      list.putClientProperty(CONNECTOR_KEY, connector);
   }

   public static <ElementType> void bind(CheckList list, CheckListComponent<ElementType> component) {
      // The check list model comes from CheckListModelAdapter; selection uses the same default
      // factory as a plain JList.
      CheckListModel listModel = CheckListModelAdapter.create(component);
      ListSelectionModel listSelectionModel = DefaultListSelectionModelFactory.<ElementType>getInstance().create(component);
      bind(list, component, listModel, listSelectionModel);
   }

   public static void bind(CheckList list, Component<?> component, CheckListModel listModel, ListSelectionModel listSelectionModel) {
      verifyNotBound(list);

      Connector connector = CheckListConnector.connect(list, component, listModel, listSelectionModel);
      list.putClientProperty(CONNECTOR_KEY, connector);
   }

   public static <RowType> void bind(JTable table, TableComponent<RowType> component) {
      // Unsorted table: the selection model wraps the component's selected-index value directly,
      // in single-selection form.
      TableModel tableModel = DefaultTableModelFactory.<RowType>getInstance().create(component);
      ListSelectionModel selectionModel = new SingleListSelection(component.getSelectedIndexValue());
      bind(table, component, tableModel, selectionModel);
   }

   /**
    * When sortable, a TableRowSorter is installed on the table before binding and the
    * selected-index value is wrapped in a SortedRowSelectionConverter with that sorter, so the
    * selection model works through the converter rather than the raw index value.
    */
   public static <RowType> void bind(JTable table, TableComponent<RowType> component, boolean sortable) {
      TableModel tableModel = DefaultTableModelFactory.<RowType>getInstance().create(component);

      ListSelectionModel selectionModel;
      if (sortable) {
         TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(tableModel);
         table.setRowSorter(sorter);

         SortedRowSelectionConverter selectedIndex = new SortedRowSelectionConverter(component.getSelectedIndexValue(), sorter);
         selectionModel = new SingleListSelection(selectedIndex);
      }
      else {
         selectionModel = new SingleListSelection(component.getSelectedIndexValue());
      }

      bind(table, component, tableModel, selectionModel);

      // Runs after bind and reads table.getColumnCount(), so it sees the columns present once the
      // connector has been attached.
      addSortKey(table, sortable);
   }

   /**
    * Sorts by column 0 ascending, replacing any existing keys. It does nothing when sortable is
    * false or the table has zero columns. getRowSorter() is non-null here because both callers
    * install a sorter whenever sortable is true.
    */
   private static void addSortKey(JTable table, boolean sortable) {
      if (sortable && (table.getColumnCount() > 0)) {
         List<RowSorter.SortKey> sortKeys = new LinkedList<RowSorter.SortKey>();
         sortKeys.add(new RowSorter.SortKey(0, SortOrder.ASCENDING));
         table.getRowSorter().setSortKeys(sortKeys);
      }
   }

   /**
    * Same as the sortable overload above except that the table model comes from the caller's
    * factory.
    */
   public static <RowType> void bind(JTable table, TableComponent<RowType> component, TableModelFactory<RowType> modelFactory, boolean sortable) {
      TableModel tableModel = modelFactory.create(component);

      ListSelectionModel selectionModel;
      if (sortable) {
         TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(tableModel);
         table.setRowSorter(sorter);

         SortedRowSelectionConverter selectedIndex = new SortedRowSelectionConverter(component.getSelectedIndexValue(), sorter);
         selectionModel = new SingleListSelection(selectedIndex);
      }
      else {
         selectionModel = new SingleListSelection(component.getSelectedIndexValue());
      }

      bind(table, component, tableModel, selectionModel);

      addSortKey(table, sortable);
   }

   /**
    * The general table overload; the other table overloads pass their models here.
    */
   public static void bind(JTable table, Component<?> component, TableModel tableModel, ListSelectionModel listSelectionModel) {
      verifyNotBound(table);

      Connector connector = TableConnector.connect(table, component, tableModel, listSelectionModel);
      table.putClientProperty(CONNECTOR_KEY, connector);
   }

   /**
    * Tracked under COLUMN_WIDTH_CONNECTOR_KEY, so it is independent of the row binding and throws
    * IllegalStateException if widths were already bound on this table. The widths are passed to
    * TableColumnModelConnector together with the table's column model.
    */
   @SafeVarargs
   public static void bindColumnWidths(JTable table, MutableValue<Integer>... widths) {
      if (table.getClientProperty(COLUMN_WIDTH_CONNECTOR_KEY) != null) {
         throw new IllegalStateException("Table columns already bound: " + table);
      }

      TableColumnModelConnector connector = TableColumnModelConnector.bind(table.getColumnModel(), widths);
      table.putClientProperty(COLUMN_WIDTH_CONNECTOR_KEY, connector);
   }

   public static void bind(JTree tree, TreeComponent<? extends Node> component) {
      TreeModelAdapter treeModel = TreeModelAdapter.create(component);
      // The tree uses single selection, backed by component.getSelection().
      TreeSelectionModel treeSelectionModel = new SingleTreeSelection(component.getSelection());
      bind(tree, component, treeModel, treeSelectionModel);
   }

   public static void bind(JTree tree, Component<?> component, TreeModelAdapter treeModel, TreeSelectionModel treeSelectionModel) {
      verifyNotBound(tree);

      Connector connector = TreeConnector.connect(tree, component, treeModel, treeSelectionModel);
      tree.putClientProperty(CONNECTOR_KEY, connector);
   }

   public static void bind(JProgressBar progressBar, ProgressComponent component) {
      verifyNotBound(progressBar);

      // The range model is built from the component's min and max plus the component itself, and
      // the connector receives both the bar and this model.
      BoundedRangeModel model = BoundedRangeModelAdapter.create(component.getMin(), component.getMax(), 0, component);
      Connector connector = ProgressConnector.bind(progressBar, component, model);
      progressBar.putClientProperty(CONNECTOR_KEY, connector);
   }

   public static void bind(JSlider slider, SliderComponent component) {
      verifyNotBound(slider);

      // The slider is built like the progress bar, with a range model from the component's min and
      // max.
      BoundedRangeModel model = BoundedRangeModelAdapter.create(component.getMin(), component.getMax(), 0, component);
      Connector connector = SliderConnector.bind(slider, component, model);
      slider.putClientProperty(CONNECTOR_KEY, connector);
   }

   /**
    * The split pane is linked to a mutable integer through SplitPaneConnector.
    */
   public static void bind(JSplitPane pane, MutableValue<Integer> value) {
      verifyNotBound(pane);

      Connector connector = SplitPaneConnector.connect(pane, value);
      pane.putClientProperty(CONNECTOR_KEY, connector);
   }

   /**
    * A card panel takes a read-only Value, whereas a tabbed pane below takes a MutableValue.
    */
   public static void bind(CardPanel panel, Value<?> value) {
      verifyNotBound(panel);

      Connector connector = CardPanelConnector.bind(panel, value);
      panel.putClientProperty(CONNECTOR_KEY, connector);
   }

   public static void bind(TabbedPane tabbedPane, MutableValue<?> value) {
      verifyNotBound(tabbedPane);

      Connector connector = TabbedPaneConnector.bind(tabbedPane, value);
      tabbedPane.putClientProperty(CONNECTOR_KEY, connector);
   }

   /**
    * Only the frame panel's title is bound, from a read-only string value.
    */
   public static void bind(FramePanel panel, Value<String> title) {
      verifyNotBound(panel);

      Connector connector = FramePanelConnector.connect(panel, title);
      panel.putClientProperty(CONNECTOR_KEY, connector);
   }

   public static void bind(JColorChooser chooser, MutableComponent<Color> component) {
      verifyNotBound(chooser);

      // The chooser receives a selection model adapted from the component, passed alongside the
      // chooser to its connector.
      ColorSelectionModel model = ColorSelectionModelAdapter.create(component);
      Connector connector = ColorChooserConnector.bind(chooser, component, model);
      chooser.putClientProperty(CONNECTOR_KEY, connector);
   }

   /**
    * Stores no connector and performs no already-bound check; each call creates a new
    * WindowController and discards the reference, so Bindings.unbind cannot detach it.
    */
   public static <PresentationType extends DialogPresentation> void bind(java.awt.Component parent,
                                                                         DialogComponent<PresentationType> dialogComponent,
                                                                         WindowFactory<PresentationType> factory)
   {
      WindowController.create(parent, dialogComponent, factory);
   }

   /**
    * Public so that callers can run the same check; the exception message includes the component's
    * toString.
    */
   public static void verifyNotBound(JComponent component) {
      if (component.getClientProperty(CONNECTOR_KEY) != null) {
         throw new IllegalStateException("Component already bound: " + component);
      }
   }

   /**
    * Private constructor: the class is only a holder for static methods.
    */
   private Bindings() {}

   /**
    * Walks the parent chain twice: first to count the depth, then to fill the array from its end,
    * so the root lands at index 0 and the node last. Example: C with parent B whose parent is A
    * gives a count of 3, then path[2]=C, path[1]=B, path[0]=A. A null node gives an empty array,
    * which the TreePath constructor rejects with IllegalArgumentException.
    */
   public static TreePath constructPath(Node node) {
      int nodeCount = 0;
      Node parent = node;
      while (parent != null) {
         nodeCount++;
         parent = parent.getParent();
      }

      Object[] path = new Object[nodeCount];
      parent = node;
      while (parent != null) {
         nodeCount--;
         path[nodeCount] = parent;
         parent = parent.getParent();
      }
      return new TreePath(path);
   }
}
