/*
 * Runs one manager that watches the mouse over registered components and waits the Swing tool tip
 * delay. It then asks the locator stored on the component for the help key at the pointer and pops
 * up that topic's title and tool tip. The popup hides after the dismiss delay, on exit or on a
 * click. The mouse handler, both timers and showTip/hideTip share the hover component, hover
 * point, popup and shown key. A key dispatcher installed at construction catches plain F1 and
 * opens the shown tip's topic, else the key of the focused component or an ancestor.
 */
package com.meldavex.rx.help;

import com.meldavex.rx.messages.general.HelpTopicNotFoundError;

import java.awt.Component;
import java.awt.GraphicsConfiguration;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows help tips ({@link JHelpTip}) for components that have been given a help key, and opens the help topic of
 * the tip being shown (or of the focused component) when F1 is pressed.
 * <p/>
 * A component gets its key with {@link #setComponentHelpKey}. Lists, tables and table headers can instead take the
 * key from the renderer component of the cell under the pointer, so each row, cell or column can have its own tip.
 * <p/>
 * <b>Must only be used on the Swing event dispatch thread.</b>
 */
public class HelpTipManager
{
	/** Created on the first getInstance call. */
	private static class HelpTipManagerHolder
	{
		/**
		 * The JVM runs this constructor, and so installs the timers and the F1 dispatcher, only
		 * when getInstance first touches the holder class.
		 */
		private static final HelpTipManager instance = new HelpTipManager();
	}

	private static final Logger logger = LogManager.getLogger();

	/** Client property that holds the help key of a component. */
	public static final String HELP_KEY_PROPERTY = "HelpTipManager.helpKey";  //NON-NLS
	/** Client property that holds the locator installed on a component, if any. */
	private static final String LOCATOR_PROPERTY = "HelpTipManager.locator";  //NON-NLS
	/** Vertical distance between the pointer and the tip. */
	private static final int TIP_OFFSET = 20;

	/** Finds the help key for a point in a component. */
	private interface HelpKeyLocator
	{
		/**
		 * Returns null when the point is over no cell or the cell carries no key.
		 */
		@Nullable
		String getHelpKey(JComponent component, Point point);
	}

	/** The key of the component itself. */
	private static final HelpKeyLocator COMPONENT_LOCATOR = new HelpKeyLocator()
	{
		@Override
		public String getHelpKey(JComponent component, Point point)
		{
			// The point is ignored, because the whole component has one key.
			return getComponentHelpKey(component);
		}
	};

	/** The key of the header renderer of the column under the point. */
	private static final HelpKeyLocator TABLE_HEADER_LOCATOR = new HelpKeyLocator()
	{
		@Override
		public String getHelpKey(JComponent component, Point point)
		{
			JTableHeader header = (JTableHeader)component;
			// A view index, used directly with the column model.
			int column = header.columnAtPoint(point);
			if (column < 0)
				return null;

			TableColumn tableColumn = header.getColumnModel().getColumn(column);
			// The column's own renderer comes first, then the header default. For a
			// WrappedHeaderRendererTableColumn this yields the wrapper.
			TableCellRenderer renderer = tableColumn.getHeaderRenderer() != null ? tableColumn.getHeaderRenderer() : header.getDefaultRenderer();
			if (renderer == null)
				return null;

			// The renderer is prepared as for painting, with row -1 marking the header, so a
			// renderer that sets HELP_KEY_PROPERTY per column returns that column's key.
			return getRendererHelpKey(renderer.getTableCellRendererComponent(header.getTable(), tableColumn.getHeaderValue(), false, false, -1, column));
		}
	};

	/** The key of the cell renderer of the table cell under the point. */
	private static final HelpKeyLocator TABLE_LOCATOR = new HelpKeyLocator()
	{
		@Override
		public String getHelpKey(JComponent component, Point point)
		{
			JTable table = (JTable)component;
			int row = table.rowAtPoint(point);
			int column = table.columnAtPoint(point);
			if (row < 0 || column < 0)
				return null;

			// prepareRenderer configures the component for this exact cell, so a renderer can set
			// a different key per row or column.
			return getRendererHelpKey(table.prepareRenderer(table.getCellRenderer(row, column), row, column));
		}
	};

	/** The key of the cell renderer of the list element under the point. */
	private static final HelpKeyLocator LIST_LOCATOR = new HelpKeyLocator()
	{
		@Override
		@SuppressWarnings("unchecked")
		public String getHelpKey(JComponent component, Point point)
		{
			JList<Object> list = (JList<Object>)component;
			int index = list.locationToIndex(point);
			// locationToIndex returns the nearest element even for points below the last one, so
			// the bounds check drops points in the empty area.
			if (index < 0 || !list.getCellBounds(index, index).contains(point))
				return null;

			ListCellRenderer<Object> renderer = list.getCellRenderer();
			// cellHasFocus is passed as false, as in the header and table locators.
			return getRendererHelpKey(renderer.getListCellRendererComponent(list, list.getModel().getElementAt(index), index, list.isSelectedIndex(index), false));
		}
	};

	/**
	 * Only governs tips; F1 handling ignores it.
	 */
	private boolean enabled = true;

	/** Waits the tool tip initial delay before the tip is shown. */
	private final Timer showTimer;
	/** Hides the tip after the tool tip dismiss delay. */
	private final Timer hideTimer;

	/** The component under the pointer, and the pointer position in it. */
	private JComponent hoverComponent;
	private Point hoverPoint;

	/** The tip being shown, and its key. */
	private Popup popup;
	/**
	 * Compared with the key under the pointer, so moving within cells of the same key keeps the
	 * tip up.
	 */
	private String shownKey;

	/**
	 * One handler instance is shared by every registered component; it tells them apart by the
	 * event source.
	 */
	private final MouseAdapter mouseHandler = new MouseAdapter()
	{
		@Override
		public void mouseEntered(MouseEvent e)
		{
			// Entering counts as a move, so the show delay starts at once.
			mouseMoved(e);
		}

		@Override
		public void mouseMoved(MouseEvent e)
		{
			JComponent component = (JComponent)e.getComponent();
			hoverComponent = component;
			// showTip reads this latest position when the timer fires.
			hoverPoint = e.getPoint();

			if (!enabled)
				return;

			// Within a list or table the key can change from cell to cell, so a tip for another key is replaced.
			if (popup != null)
			{
				String key = locate(component, hoverPoint);
				// A null key, meaning the pointer is over no keyed cell, never matches and hides
				// the tip.
				if (key != null && key.equals(shownKey))
					return;
				hideTip();
			}
			// restart counts the delay from the last movement, so a tip appears only once the
			// pointer rests.
			showTimer.restart();
		}

		@Override
		public void mouseExited(MouseEvent e)
		{
			showTimer.stop();
			hideTip();
			// showTip returns early while no component is hovered.
			hoverComponent = null;
		}

		@Override
		public void mousePressed(MouseEvent e)
		{
			showTimer.stop();
			// A click dismisses the tip; the next move starts the delay again.
			hideTip();
		}
	};

	public static HelpTipManager getInstance()
	{
		return HelpTipManagerHolder.instance;
	}

	private HelpTipManager()
	{
		// The delays are read once here, so later changes to the shared ToolTipManager delays do
		// not reach these timers.
		ToolTipManager toolTipManager = ToolTipManager.sharedInstance();
		showTimer = new Timer(toolTipManager.getInitialDelay(), new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				showTip();
			}
		});
		// One-shot, so each restart shows at most one tip.
		showTimer.setRepeats(false);

		hideTimer = new Timer(toolTipManager.getDismissDelay(), new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				hideTip();
			}
		});
		hideTimer.setRepeats(false);

		// The dispatcher sees key events before any component does, so F1 works wherever focus is;
		// the manager never removes it.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new KeyEventDispatcher()
		{
			@Override
			public boolean dispatchKeyEvent(KeyEvent e)
			{
				// Returning true consumes the F1 press so no component handles it as well.
				return handleHelpKey(e);
			}
		});
	}

	/**
	 * @return whether help tips are shown
	 */
	public boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * Turns the showing of help tips on or off. F1 keeps opening the help of the focused component either way.
	 * @param enabled true to show help tips
	 */
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
		// Turning tips on shows nothing until the pointer next moves, because the show timer is
		// not restarted.
		if (!enabled)
		{
			showTimer.stop();
			hideTip();
		}
	}

	/**
	 * Sets the key of the help topic for a component. The topic's title and tool tip are shown in a help tip while
	 * the pointer rests on the component, and F1 opens the topic.
	 * @param component the component
	 * @param helpKey the key of the help topic, or null for none
	 */
	public void setComponentHelpKey(@NotNull JComponent component, @Nullable String helpKey)
	{
		// Setting null removes the key but leaves the listeners installed; locate then returns
		// null and no tip shows.
		component.putClientProperty(HELP_KEY_PROPERTY, helpKey);
		// An existing locator is kept, so a table set up with setTableHelpEnabled keeps per-cell
		// tips while F1 still reads this key.
		if (helpKey != null && component.getClientProperty(LOCATOR_PROPERTY) == null)
			install(component, COMPONENT_LOCATOR);
	}

	/**
	 * Shows the help tip of each column from the key its header renderer component carries.
	 * @param header the table header
	 * @param enabled true to turn column help on, false to turn it off
	 */
	public void setTableHeaderHelpEnabled(@NotNull JTableHeader header, boolean enabled)
	{
		setLocator(header, TABLE_HEADER_LOCATOR, enabled);
	}

	/**
	 * Shows the help tip of each cell from the key its cell renderer component carries.
	 * @param table the table
	 * @param enabled true to turn cell help on, false to turn it off
	 */
	public void setTableHelpEnabled(@NotNull JTable table, boolean enabled)
	{
		setLocator(table, TABLE_LOCATOR, enabled);
	}

	/**
	 * Shows the help tip of each element from the key its cell renderer component carries.
	 * @param list the list
	 * @param enabled true to turn element help on, false to turn it off
	 */
	public void setListHelpEnabled(@NotNull JList<?> list, boolean enabled)
	{
		setLocator(list, LIST_LOCATOR, enabled);
	}

	private void setLocator(JComponent component, HelpKeyLocator locator, boolean enabled)
	{
		// Enabling replaces any earlier locator, including COMPONENT_LOCATOR, without adding the
		// listeners twice.
		if (enabled)
			install(component, locator);
		else if (component.getClientProperty(LOCATOR_PROPERTY) != null)
		{
			// The listeners go even if the component has its own help key, so it then shows no
			// tip, though F1 still finds its key.
			component.putClientProperty(LOCATOR_PROPERTY, null);
			component.removeMouseListener(mouseHandler);
			component.removeMouseMotionListener(mouseHandler);
		}
	}

	private void install(JComponent component, HelpKeyLocator locator)
	{
		// Listeners are added only when no locator is present, which keeps each component
		// registered once with mouseHandler.
		if (component.getClientProperty(LOCATOR_PROPERTY) == null)
		{
			component.addMouseListener(mouseHandler);
			component.addMouseMotionListener(mouseHandler);
		}
		component.putClientProperty(LOCATOR_PROPERTY, locator);
	}

	@Nullable
	private static String getComponentHelpKey(JComponent component)
	{
		Object key = component.getClientProperty(HELP_KEY_PROPERTY);
		// Any non-String property value counts as no key.
		return key instanceof String ? (String)key : null;
	}

	@Nullable
	private static String getRendererHelpKey(Component rendererComponent)
	{
		// A renderer that is not a JComponent has no client properties and so no key.
		return rendererComponent instanceof JComponent ? getComponentHelpKey((JComponent)rendererComponent) : null;
	}

	@Nullable
	private static String locate(JComponent component, Point point)
	{
		Object locator = component.getClientProperty(LOCATOR_PROPERTY);
		// A component without an installed locator yields null.
		return locator instanceof HelpKeyLocator ? ((HelpKeyLocator)locator).getHelpKey(component, point) : null;
	}

	/**
	 * Shows the help tip for the point under the pointer, if it has a key with a help topic.
	 */
	private void showTip()
	{
		JComponent component = hoverComponent;
		// isShowing guards against a component hidden or removed during the delay.
		if (!enabled || component == null || !component.isShowing())
			return;

		String key = locate(component, hoverPoint);
		if (key == null)
			return;

		HelpTopic topic;
		try
		{
			// A key with no registered topic is not an error here: it is logged at debug level and
			// no tip appears.
			topic = HelpManager.getInstance().getHelpTopic(key);
		}
		catch (HelpTopicNotFoundException e)
		{
			logger.debug("No help tip for " + key);  //NON-NLS
			return;
		}

		// A new tip component is built for every showing.
		JHelpTip tip = new JHelpTip(topic.getTitle(), topic.getToolTip());
		tip.setComponent(component);

		// The tip starts TIP_OFFSET pixels below the pointer, converted to screen coordinates.
		Point location = new Point(hoverPoint.x, hoverPoint.y + TIP_OFFSET);
		SwingUtilities.convertPointToScreen(location, component);

		// Keep the tip on the screen of the component
		GraphicsConfiguration gc = component.getGraphicsConfiguration();
		if (gc != null)
		{
			Rectangle screen = gc.getBounds();
			java.awt.Dimension size = tip.getPreferredSize();
			// Clamped horizontally. On a screen at x 0 and 1920 wide, a 300-wide tip wanted at x
			// 1800 moves to 1620.
			location.x = Math.max(screen.x, Math.min(location.x, screen.x + screen.width - size.width));
			// If the tip would run off the bottom, it flips above the pointer. Its y was pointer y
			// + 20, so subtracting the height and 40 puts its bottom 20 pixels above the pointer.
			if (location.y + size.height > screen.y + screen.height)
				location.y = Math.max(screen.y, location.y - size.height - 2 * TIP_OFFSET);
		}

		// Only one tip exists at a time; the previous popup is hidden first.
		hideTip();
		popup = PopupFactory.getSharedInstance().getPopup(component, tip, location.x, location.y);
		popup.show();
		shownKey = key;
		// The dismiss delay counts from when the tip appears.
		hideTimer.restart();
	}

	private void hideTip()
	{
		hideTimer.stop();
		if (popup != null)
		{
			popup.hide();
			popup = null;
		}
		// shownKey is always reset with the popup, which is what handleHelpKey relies on when it
		// reads them together.
		shownKey = null;
	}

	/**
	 * Opens the help topic of the tip being shown, else of the focused component or its nearest ancestor with a
	 * help key, when F1 is pressed.
	 * @param e the key event
	 * @return true if the event was used to open help
	 */
	private boolean handleHelpKey(KeyEvent e)
	{
		// Only a bare F1 press counts. With any modifier, or on release or typed events, the key
		// passes on.
		if (e.getID() != KeyEvent.KEY_PRESSED || e.getKeyCode() != KeyEvent.VK_F1 || e.getModifiersEx() != 0)
			return false;

		// The tip wins over focus, so F1 while a cell's tip is shown opens that cell's topic.
		String key = popup != null ? shownKey : null;
		Component owner = e.getComponent();
		// Walks up from the event's component to the first ancestor with its own key; cell
		// renderer keys are not consulted here.
		for (Component c = owner; key == null && c != null; c = c.getParent())
		{
			if (c instanceof JComponent)
				key = getComponentHelpKey((JComponent)c);
		}
		// Without a key, F1 is not consumed and reaches the components as usual.
		if (key == null)
			return false;

		hideTip();
		try
		{
			HelpManager.getInstance().openHelpTopic(key);
		}
		catch (HelpTopicNotFoundException nf)
		{
			// A missing topic is reported in a dialog over the event's component, and the F1 press
			// is still consumed.
			JOptionPane.showMessageDialog(owner, new HelpTopicNotFoundError(key).getMessage(),
				ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager").getString("ERR_BrowseErrorTitle"), JOptionPane.ERROR_MESSAGE);  //NON-NLS
		}
		return true;
	}
}
