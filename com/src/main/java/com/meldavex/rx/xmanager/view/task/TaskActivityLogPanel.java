/*
 * Shows a task's progress messages in a read-only text area inside a scroll pane, with the panel
 * itself as the root. The constructor first builds the components in $$$setupUI$$$ and only then
 * binds the text area to the presentation. Binding first would see a null text area.
 */
package com.meldavex.rx.xmanager.view.task;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.xmanager.present.task.TaskActivityLogPresentation;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/**
 * Panel showing the progress messages of a task in a read-only text area.
 */
public class TaskActivityLogPanel extends JPanel
{
	public TaskActivityLogPanel(TaskActivityLogPresentation presentation)
	{
		$$$setupUI$$$();
		bindComponents(presentation);
	}

	protected void bindComponents(TaskActivityLogPresentation presentation)
	{
		// The text area's contents follow the presentation's progress-messages component.
		Bindings.bind(log, presentation.getProgressMessagesComponent());
	}


	/**
	 * @noinspection ALL
	 */
	private void $$$setupUI$$$()
	{
// Must run first so that mainPanel points at this panel before any layout or border is set on it.
createUIComponents();
// One column and one row, both growing, so the scroll pane fills all the space.
mainPanel.setLayout(new FormLayout("fill:d:grow", "center:d:grow"));
// The titled border has no title text and only adds an empty 5-pixel margin on every side.
mainPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
final JScrollPane scrollPane1 = new JScrollPane();
scrollPane1.setPreferredSize(new Dimension(400, 300));
mainPanel.add(scrollPane1, new CellConstraints(1, 1, 1, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
log = new JTextArea();
log.setBackground(UIManager.getColor("Panel.background"));
log.setEditable(false);
// The font is changed only when the look and feel supplies a TextField font; otherwise the text
// area keeps its own default.
Font logFont = UIManager.getFont("TextField.font");
if (logFont != null) log.setFont(logFont);
log.setLineWrap(false);
log.setWrapStyleWord(true);
scrollPane1.setViewportView(log);
}

	/**
	 * @noinspection ALL
	 */
	public JComponent $$$getRootComponent$$$()
	{
		// Returns this panel itself, because createUIComponents made mainPanel equal to this.
		return mainPanel;
	}

	private JPanel mainPanel;
	private JTextArea log;

	private void createUIComponents()
	{
		// Initialize the main panel, because the generated code in $$$setupUI$$$() assumes
		// that mainPanel is initialized
		mainPanel = this;
	}

}
