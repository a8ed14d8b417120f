/*
 * One task's row in the task list. It has an icon, a bound title and status text, a progress bar,
 * and tool buttons for the task's open-dialog and close commands. The constructor makes either a
 * determinate bar bound to the progress value or an indeterminate bar, depending on the
 * presentation. It feeds both kinds of bar through the same state value derived from the task
 * state. layoutPanel then places everything in a grid, and paintComponent draws a translucent tint
 * over the background.
 */
package com.meldavex.rx.xmanager.view.task;

import com.meldavex.rx.bind.presentation.expression.CompositeValue;
import com.meldavex.rx.bind.presentation.expression.ValueCompositor;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskState;
import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.command.LocalizedCommandAction;
import com.meldavex.rx.bind.view.dialog.WindowFactory;
import com.meldavex.rx.guiutils.ButtonIconSet;
import com.meldavex.rx.guiutils.IconManager;
import com.meldavex.rx.guiutils.components.DeterminateProgressBar;
import com.meldavex.rx.guiutils.components.IndeterminateProgressBar;
import com.meldavex.rx.guiutils.components.StackLayout;
import com.meldavex.rx.guiutils.components.ToolButton;
import com.meldavex.rx.xmanager.present.task.TaskDialogPresentation;
import com.meldavex.rx.xmanager.present.task.TaskStatusPresentation;
import com.jgoodies.binding.beans.PropertyConnector;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Pane showing the name, status and progress of a single task, with buttons to open its dialog and hide it.
 */
public class TaskStatusPane2 extends JPanel
{
	/**
	 * Derives the integer state that the progress bar takes from the task state, and recomputes it
	 * from arg on each read.
	 */
	private static class ProgressBarState extends ValueCompositor<Integer, TaskState>
	{
		private ProgressBarState(final Value<TaskState> state)
		{
			super(state);
		}

		@Override
		public Integer getValue()
		{
			final TaskState state = arg.getValue();
			if (state != null)
			{
				switch (state)
				{
					case FAILED:
					case CANCELED:
						// error state
						return 3;
					case SUCCEEDED:
						// success state
						return 2;
					default:
						// normal state
						return 1;
				}
			}
			// A missing state is treated like a running task and gives the same value as the
			// default case.
			return 1;
		}
	}

	public TaskStatusPane2(final TaskStatusPresentation presentation,
						   final WindowFactory<TaskDialogPresentation> taskDialogFactory)
	{
		super(new GridBagLayout());

		title.setFont(TITLE_FONT);
		text = new JLabel();
		text.setFont(TEXT_FONT);

		toolPanel = new JPanel(new StackLayout(2, 2));
		toolPanel.setOpaque(false);

		// Maps the task state to the progress bar state.
		progressBarState = CompositeValue.create(new ProgressBarState(presentation.getState()));

		// Exactly one of the two bar fields is set and the other stays null. layoutPanel relies on
		// this to pick the bar to add.
		if (presentation.isDeterminateProgress())
		{
			determinateProgressBar = new DeterminateProgressBar(text);
			progressBar = null;
			Bindings.bind(determinateProgressBar, presentation.getProgress());
			// updateProperty2 copies the current state into the bar at once, so the bar starts
			// correct instead of waiting for the first change of the task state.
			PropertyConnector.connect(progressBarState, "value", determinateProgressBar, "state").updateProperty2();
		}
		else
		{
			determinateProgressBar = null;
			progressBar = new IndeterminateProgressBar();
			progressBar.setThickness(2);
			PropertyConnector.connect(progressBarState, "value", progressBar, "state").updateProperty2();
		}

		// The info button runs the task dialog's open command, and the hide button below runs the
		// presentation's close command. Each has its own normal, disabled and rollover icons.
		infoAction = new LocalizedCommandAction(presentation.getTaskDialog().getOpenCommand(), null, null,
												 new ButtonIconSet(DEFAULT_INFO_ICON, DEFAULT_INFO_DISABLED_ICON,
																   DEFAULT_INFO_ROLLOVER_ICON, null));
		toolPanel.add(new ToolButton(infoAction));
        closeAction = new LocalizedCommandAction(presentation.getCloseCommand(), null, null,
                                                  new ButtonIconSet(DEFAULT_HIDE_ICON, DEFAULT_HIDE_DISABLED_ICON,
                                                                    DEFAULT_HIDE_ROLLOVER_ICON, null));
        toolPanel.add(new ToolButton(closeAction));

		Bindings.bind(title, presentation.getName());
		Bindings.bind(text, presentation.getStatus());

		// Links this panel to the task's dialog presentation, with the window factory used to make
		// the dialog's window.
		Bindings.bind(this, presentation.getTaskDialog(), taskDialogFactory);

		layoutPanel();
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		// The tint is drawn after the normal background and before the children are painted, so
		// labels and buttons appear on top of it. An alpha of 30 out of 255 keeps the tint faint.
		super.paintComponent(g);
		// Slightly tint the panel
		Graphics2D g2 = (Graphics2D) g;
		g2.setPaint(new Color(0, 121, 239, 30));
		g2.fillRect(0, 0, getWidth(), getHeight());
	}

	private void layoutPanel()
	{
		// GridBagConstraints is reused and changed step by step, so each add depends on the values
		// left by the lines before it.
		GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
														GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);

		// The icon in column 0 and the tool panel in column 3 both span rows 0 and 1, beside the
		// title and status. Column 1 is a 2-pixel gap.
		gbc.gridheight = 2;
		add(icon, gbc);
		gbc.gridx = 1;
		add(Box.createHorizontalStrut(2), gbc);
		gbc.gridx = 3;
		add(toolPanel, gbc);
		gbc.gridheight = 1;

		// Start the title and text at column 2 to line up with the progress bar.
		gbc.fill = GridBagConstraints.HORIZONTAL;
		// A horizontal weight of 1 makes column 2 take all the extra width, so the title and text
		// stretch and the icon and tools keep their size.
		gbc.weightx = 1;
		gbc.gridx = 2;
		add(title, gbc);
		gbc.gridy = 1;
			gbc.gridwidth = 1;
		add(text, gbc);
		gbc.gridx = 2;
		gbc.gridy = 2;
		// The bar in row 2 spans columns 2 and 3, so it reaches under the tool panel. It also
		// keeps the horizontal fill and weight set for the labels.
		gbc.gridwidth = 2;
		add(progressBar == null ? determinateProgressBar : progressBar, gbc);

		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
	}

	/**
	 * Icons are loaded by file name from this resource folder when the class is first initialised.
	 */
	private static final IconManager iconMgr = new IconManager("/com/meldavex/rx/guiutils/components/resources");
	public static final Icon DEFAULT_TASK_ICON = iconMgr.getImageIcon("task_generic.png");
	public static final Icon DEFAULT_HIDE_ICON = iconMgr.getImageIcon("task_hide.png");
	public static final Icon DEFAULT_HIDE_DISABLED_ICON = iconMgr.getImageIcon("task_hide_dis.png");
	public static final Icon DEFAULT_HIDE_ROLLOVER_ICON = iconMgr.getImageIcon("task_hide_roll.png");
	public static final Icon DEFAULT_INFO_ICON = iconMgr.getImageIcon("task_info.png");
	public static final Icon DEFAULT_INFO_DISABLED_ICON = iconMgr.getImageIcon("task_info_dis.png");
	public static final Icon DEFAULT_INFO_ROLLOVER_ICON = iconMgr.getImageIcon("task_info_roll.png");

	private static final Font TITLE_FONT = new Font(Font.SANS_SERIF, Font.BOLD, 12);
	private static final Font TEXT_FONT = new Font(Font.SERIF, Font.PLAIN, 12);

	/**
	 * The task icon is fixed; nothing here changes it after construction.
	 */
	private final JLabel icon = new JLabel(DEFAULT_TASK_ICON);
	private final JLabel title = new JLabel();
	private final JLabel text;
    private final JPanel toolPanel;
	private final IndeterminateProgressBar progressBar;
	private final DeterminateProgressBar determinateProgressBar;
	private final Value<Integer> progressBarState;
	private final Action infoAction;
    private final Action closeAction;

}
