/*
 * Builds a bordered panel with a title bar at its north and optional content at its centre. The
 * title bar is itself a border layout, with the title label in its centre and an optional tool bar
 * at its east. The title bar and label are created once; setters swap the tool bar and content in
 * place and revalidate. A gradient is painted behind the title only after
 * applyMainTitleColorScheme supplies colours.
 */
package com.meldavex.rx.guiutils.components;

import com.meldavex.rx.gui.ColorManager;
import com.meldavex.rx.help.HelpTipManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

import org.jetbrains.annotations.Nullable;

/**
 * A framed panel: a title bar holding an optional icon, a title and an optional tool bar, above a content component.
 * <p/>
 * The title bar uses the titled border colours, or with {@link #applyMainTitleColorScheme()} the gradient and
 * foreground of the application's colour scheme, as used for the main panes of a window.
 */
public class FramePanel extends JPanel
{
	/** Gap around the parts of the title bar. */
	private static final int TITLE_GAP = 3;

	/**
	 * Created once with the panel; setTitle and the other setters change them rather than replace
	 * them.
	 */
	private final TitleBar titleBar = new TitleBar();
	private final TitleLabel titleLabel = new TitleLabel("");

	@Nullable
	private JToolBar toolBar;
	@Nullable
	private JComponent content;

	/**
	 * Creates an empty frame panel with no title; set its parts with the setters.
	 */
	public FramePanel()
	{
		super(new BorderLayout());

		// An empty border of TITLE_GAP on every side keeps the icon and text 3 pixels from the
		// bar's edges.
		titleLabel.setBorder(BorderFactory.createEmptyBorder(TITLE_GAP, TITLE_GAP, TITLE_GAP, TITLE_GAP));
		titleBar.add(titleLabel, BorderLayout.CENTER);
		add(titleBar, BorderLayout.NORTH);

		Color borderColor = UIManager.getColor("Separator.foreground");
		// Falls back to gray when the look and feel defines no Separator.foreground colour.
		setBorder(BorderFactory.createLineBorder(borderColor != null ? borderColor : Color.GRAY));
	}

	/**
	 * Creates a frame panel with a title, a tool bar and content.
	 * @param title the title
	 * @param toolBar the tool bar shown at the right of the title, or null for none
	 * @param content the content, or null for none
	 */
	public FramePanel(String title, @Nullable JToolBar toolBar, @Nullable JComponent content)
	{
		this(null, title, toolBar, content);
	}

	/**
	 * Creates a frame panel with an icon, a title, a tool bar and content.
	 * @param icon the icon shown before the title, or null for none
	 * @param title the title
	 * @param toolBar the tool bar shown at the right of the title, or null for none
	 * @param content the content, or null for none
	 */
	public FramePanel(@Nullable Icon icon, String title, @Nullable JToolBar toolBar, @Nullable JComponent content)
	{
		// Must run first: it builds the title bar that the setters below add to.
		this();
		titleLabel.setIcon(icon);
		setTitle(title);
		setToolBar(toolBar);
		setContent(content);
	}

	/**
	 * Creates a frame panel with an icon, a title, a tool bar, content and the key of its help topic.
	 * @param icon the icon shown before the title, or null for none
	 * @param title the title
	 * @param toolBar the tool bar shown at the right of the title, or null for none
	 * @param content the content, or null for none
	 * @param helpKey the key of the help topic of the panel
	 */
	public FramePanel(@Nullable Icon icon, String title, @Nullable JToolBar toolBar, @Nullable JComponent content, @Nullable String helpKey)
	{
		this(icon, title, toolBar, content);
		HelpTipManager.getInstance().setComponentHelpKey(this, helpKey);
	}

	public String getTitle()
	{
		return titleLabel.getText();
	}

	public void setTitle(String title)
	{
		titleLabel.setText(title);
	}

	public void setTitleFont(Font font)
	{
		titleLabel.setFont(font);
	}

	/**
	 * Sets the tool bar shown at the right of the title bar, replacing any previous one.
	 * @param toolBar the tool bar, or null for none
	 */
	public void setToolBar(@Nullable JToolBar toolBar)
	{
		// The old tool bar has to be removed first; adding a new one at EAST only replaces the
		// layout slot and would leave the old one a child of the bar.
		if (this.toolBar != null)
			titleBar.remove(this.toolBar);
		this.toolBar = toolBar;
		if (toolBar != null)
		{
			// Transparent so the title bar's gradient shows behind the tool bar's buttons.
			toolBar.setOpaque(false);
			titleBar.add(toolBar, BorderLayout.EAST);
		}
		// Revalidate so the changed bar is laid out again, and repaint to clear what the old part
		// drew.
		revalidate();
		repaint();
	}

	@Nullable
	public JToolBar getToolBar()
	{
		return toolBar;
	}

	/**
	 * Sets the component shown below the title bar, replacing any previous one.
	 * @param content the content, or null for none
	 */
	public void setContent(@Nullable JComponent content)
	{
		// As with the tool bar, the old content must leave the container before another takes the
		// CENTER slot.
		if (this.content != null)
			remove(this.content);
		this.content = content;
		if (content != null)
			add(content, BorderLayout.CENTER);
		revalidate();
		repaint();
	}

	@Nullable
	public JComponent getContent()
	{
		return content;
	}

	/**
	 * Runs an action (typically one of the tool bar's) when a key stroke is typed while the focus is inside the panel.
	 * @param action the action, run only while it is enabled
	 * @param keyStroke the key stroke
	 */
	public void registerKeyboardAction(Action action, KeyStroke keyStroke)
	{
		// Bound for WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so the key works while the focus is on any
		// component inside the panel; the action serves as its own key in the action map.
		getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke, action);
		getActionMap().put(action, action);
	}

	/**
	 * Paints the title bar with the gradient of the application's colour scheme and its foreground colour.
	 */
	public void applyMainTitleColorScheme()
	{
		ColorManager colors = ColorManager.getInstance();
		// The dark colour goes at the left edge and the light one at the right, as
		// TitleBar.paintComponent fills it.
		titleBar.setGradient(colors.getGradientDark(), colors.getGradientLight());
		titleLabel.setForeground(colors.getGradientForeground());
	}

	/**
	 * The title bar: flat, or filled with a horizontal gradient once one is set.
	 */
	private static class TitleBar extends JPanel
	{
		@Nullable
		private Color gradientStart;
		@Nullable
		private Color gradientEnd;

		TitleBar()
		{
			super(new BorderLayout());
			// Not opaque, so panel painting fills no background over the gradient, and the frame
			// panel shows through while no gradient is set.
			setOpaque(false);
		}

		void setGradient(Color start, Color end)
		{
			gradientStart = start;
			gradientEnd = end;
			repaint();
		}

		@Override
		protected void paintComponent(Graphics g)
		{
			if (gradientStart != null && gradientEnd != null)
			{
				// Paints on a copy so the gradient paint does not carry over to g, which
				// super.paintComponent and the children still use.
				Graphics2D g2 = (Graphics2D)g.create();
				g2.setPaint(new GradientPaint(0, 0, gradientStart, getWidth(), 0, gradientEnd));
				g2.fillRect(0, 0, getWidth(), getHeight());
				g2.dispose();
			}
			super.paintComponent(g);
		}
	}
}
