/*
 * Builds the root frame for single window mode. The root panel sits in a borderless scroll pane
 * that fills the content pane. The decorated flag controls both the title bar and resizability.
 * pack sizes the frame to its content but caps each side at screenRect, adding one scroll bar's
 * thickness when the other direction must scroll.
 */
package com.meldavex.rx.xserver.ddx.javami.presentation;

import com.meldavex.rx.xserver.ddx.javami.presentation.panel.WindowJPanel;
import com.meldavex.rx.xserver.dix.Window;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;

import org.jetbrains.annotations.NotNull;

/**
 * Root frame for single window mode, showing the root window panel inside a scroll pane.
 */
public class SingleModeRootFrame extends XRootFrame
{
    /**
     * Uses the panel as the scroll pane's view and removes the pane's border.
     */
    @NotNull
    public static JScrollPane buildScrollPane(JPanel viewPanel)
    {
        JScrollPane scrollPane = new JScrollPane(viewPanel);
        scrollPane.setBorder(null);

        return scrollPane;
    }

    @NotNull
    private final JPanel scrollCorner;

    @NotNull
    private final JScrollPane scrollPane;

    @NotNull
    private final Rectangle screenRect;

    public SingleModeRootFrame(Window window, @NotNull Rectangle screenRect, WindowJPanel panel, String title,
                               boolean decorated, @NotNull Rectangle rootBounds)
    {
        super(window, screenRect.getLocation(), panel, title);
        this.screenRect = screenRect;

        // Both scroll bars and the lower-right corner panel get the default cursor explicitly.
        Cursor defaultCursor = Cursor.getDefaultCursor();
        scrollPane = buildScrollPane(panel);
        scrollPane.getVerticalScrollBar().setCursor(defaultCursor);
        scrollPane.getHorizontalScrollBar().setCursor(defaultCursor);
        scrollCorner = new JPanel();
        scrollCorner.setCursor(defaultCursor);
        scrollPane.setCorner(ScrollPaneConstants.LOWER_RIGHT_CORNER, scrollCorner);

        // An undecorated frame is also fixed in size, so the resize listener below is added only
        // for decorated frames.
        setUndecorated(!decorated);
        setResizable(decorated);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(scrollPane, BorderLayout.CENTER);

        // When the frame is resized so the view exceeds its preferred size, shrink the frame by the excess.
        if (isResizable())
        {
            addComponentListener(new ComponentAdapter()
            {
                @Override
                public void componentResized(ComponentEvent e)
                {
                    Component view = scrollPane.getViewport().getView();
                    Dimension prefSize = view.getPreferredSize();
                    Dimension actualSize = view.getSize();

                    // Math.min with zero keeps only the excess, so the frame only ever shrinks: a
                    // view of 820 by 600 with a preferred size of 800 by 600 gives widthDelta -20,
                    // and the frame loses 20 pixels of width.
                    int widthDelta = Math.min(0, prefSize.width - actualSize.width);
                    int heightDelta = Math.min(0, prefSize.height - actualSize.height);

                    if (heightDelta < 0 || widthDelta < 0)
                    {
                        Dimension size = SingleModeRootFrame.this.getSize();

                        setSize(size.width + widthDelta, size.height + heightDelta);
                    }
                }
            });
        }
    }

    @Override
    public void pack()
    {
        // Packs to the content's natural size before the caps below are applied.
        super.pack();
        Dimension screen = screenRect.getSize();
        int width = getWidth();
        int height = getHeight();

        int widthWithVertSB = width + scrollPane.getVerticalScrollBar().getPreferredSize().width;
        int heightWithHorizSB = height + scrollPane.getHorizontalScrollBar().getPreferredSize().height;

        boolean horizSbVisible = false;
        boolean vertSbVisible = false;

        // Example with an 800 by 600 screen, 15-pixel bars and a packed size of 900 by 590: the
        // width overflows, so a horizontal bar is needed. Then 590 plus 15 exceeds 600, so a
        // vertical bar is needed too, and the final size is 800 by 600.
        if (width > screen.width)
        {
            horizSbVisible = true;
        }
        if (height > screen.height)
        {
            vertSbVisible = true;
        }
        if (horizSbVisible && heightWithHorizSB > screen.height)
        {
            vertSbVisible = true;
        }
        if (vertSbVisible && widthWithVertSB > screen.width)
        {
            horizSbVisible = true;
        }
        if (horizSbVisible && heightWithHorizSB > screen.height)
        {
            vertSbVisible = true;
        }
        setSize(Math.min(screen.width, vertSbVisible ? widthWithVertSB : width),
                Math.min(screen.height, horizSbVisible ? heightWithHorizSB : height));
    }

    public JViewport getViewPort()
    {
        return scrollPane.getViewport();
    }

    /**
     * The corner panel is a separate component, so it is repainted along with the two bars.
     */
    public void repaintScrollbars()
    {
        scrollPane.getHorizontalScrollBar().repaint();
        scrollPane.getVerticalScrollBar().repaint();
        scrollCorner.repaint();
    }
}
