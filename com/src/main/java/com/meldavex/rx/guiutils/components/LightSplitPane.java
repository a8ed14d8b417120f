package com.meldavex.rx.guiutils.components;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JSplitPane;
import javax.swing.plaf.SplitPaneUI;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Split pane without an outer border whose divider border is empty unless
 * it is made visible.
 */
public class LightSplitPane extends JSplitPane
{
	@NotNull public static final String PROPERTYNAME_DIVIDER_BORDER_VISIBLE = "dividerBorderVisible";

	private boolean dividerBorderVisible = false;

	/**
	 * Opens with the divider at the left component's preferred width, and a double-click on the
	 * divider returns it there.
	 */
	public static LightSplitPane createLightSplitPaneWithAutoSizingDivider(int orientation, boolean continuousLayout, final Component leftComponent, final Component rightComponent)
	{
		final LightSplitPane result = createLightSplitPane(orientation, continuousLayout, leftComponent, rightComponent);

		// The divider can only be reached through BasicSplitPaneUI; other UIs get just the initial
		// location.
		if (result.getUI() instanceof BasicSplitPaneUI)
		{
			BasicSplitPaneUI basicSplitPaneUI = (BasicSplitPaneUI) result.getUI();
			BasicSplitPaneDivider divider = basicSplitPaneUI.getDivider();
			divider.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					if (e.getClickCount() >= 2) {
						// The preferred width is read at click time, so later changes to the left
						// component are picked up.
						result.setDividerLocation(leftComponent.getPreferredSize().width);
					}
				}
			});
		}
		result.setDividerLocation(leftComponent.getPreferredSize().width);
		return result;
	}

	public static LightSplitPane createLightSplitPane(int orientation, boolean continuousLayout, final Component leftComponent, final Component rightComponent)
	{
		final LightSplitPane split = new LightSplitPane(orientation, continuousLayout, leftComponent, rightComponent);

		// Removes the outer border and the one-touch expand arrows.
		split.setBorder(BorderFactory.createEmptyBorder());
		split.setOneTouchExpandable(false);
		return split;
	}

	public static LightSplitPane createLightSplitPane(int orientation, final Component leftComponent, final Component rightComponent)
	{
		return createLightSplitPane(orientation, false, leftComponent, rightComponent);
	}

	public LightSplitPane(final int newOrientation, final boolean continuousLayout, final @Nullable Component leftComponent, final @Nullable Component rightComponent)
	{
		super(newOrientation, continuousLayout, leftComponent, rightComponent);
	}

	/**
	 * Returns {@code true} if the divider border is visible.  Otherwise the divider
	 * gets an empty border.
	 *
	 * @return {@code true} if the divider border is visible.
	 */
	public boolean isDividerBorderVisible()
	{
		return dividerBorderVisible;
	}

	/**
	 * Sets the visibility of the divider border.
	 * If false, the divider border is set to an empty border when the UI is updated.
	 *
	 * @param newVisibility  {@code true} to show the border otherwise false
	 */
	public void setDividerBorderVisible(boolean newVisibility)
	{
		final boolean oldVisibility = isDividerBorderVisible();
		// An unchanged value fires no property change.
		if (oldVisibility == newVisibility)
		{
			return;
		}

		dividerBorderVisible = newVisibility;
		// The divider's border is not touched here; the flag takes effect on the next updateUI.
		firePropertyChange(PROPERTYNAME_DIVIDER_BORDER_VISIBLE, oldVisibility, newVisibility);
	}

	@Override public void updateUI()
	{
		// A new UI installs a divider with its default border, so the empty border is applied
		// again after every look-and-feel change. The JSplitPane constructor also calls this
		// before field initializers run; the flag then reads false.
		super.updateUI();
		if (!isDividerBorderVisible())
		{
			setEmptyDividerBorder();
		}
	}

	private void setEmptyDividerBorder()
	{
		SplitPaneUI splitPaneUI = getUI();
		if (splitPaneUI instanceof BasicSplitPaneUI)
		{
			final BasicSplitPaneUI basicUI = (BasicSplitPaneUI)splitPaneUI;
			basicUI.getDivider().setBorder(BorderFactory.createEmptyBorder());
		}
	}
}
