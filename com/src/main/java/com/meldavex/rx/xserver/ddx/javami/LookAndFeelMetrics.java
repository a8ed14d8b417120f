/*
 * Measures scroll bar sizes, insets and a minimum client size for the current look and feel. It
 * builds two temporary Swing frames, packs a scroll pane into each, reads the laid-out sizes and
 * disposes the frames without showing them. create makes sure the measurement runs on the event
 * dispatch thread, either directly or by blocking on invokeAndWait, and it refuses to run
 * headless. The results are kept in an immutable value object that compares and hashes by all five
 * values.
 */
package com.meldavex.rx.xserver.ddx.javami;

import com.meldavex.rx.xserver.ddx.javami.presentation.AwtWindowUtil;
import com.meldavex.rx.xserver.ddx.javami.presentation.IAwtWindowBasics;
import com.meldavex.rx.xserver.ddx.javami.presentation.SingleModeRootFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Scroll bar sizes and frame insets measured from throw-away frames of the current look and feel.
 */
public class LookAndFeelMetrics implements Serializable {

    private final int verticalScrollBarWidth;
    private final int horizontalScrollBarHeight;

    /**
     * Read from the scroll pane's own insets inside the undecorated frame, not from the frame
     * itself.
     */
    @NotNull
    private final Insets undecoratedFrameInsets;
    @NotNull
    private final Insets decoratedFrameInsets;

    /**
     * The viewport size left after the decorated frame packs around a 1x1 panel.
     */
    @NotNull
    private final Dimension minDecoratedClientSize;

    /**
     * Throws HeadlessException when there is no display. Called off the event dispatch thread, it
     * blocks until the measurement has finished there. An interrupt or an exception thrown by
     * createImpl reaches the caller wrapped in a RuntimeException.
     */
    public static LookAndFeelMetrics create() throws HeadlessException {
        if (!GraphicsEnvironment.isHeadless()) {

            if (SwingUtilities.isEventDispatchThread()) {
                return createImpl();
            } else {
                try {
                    // Carries the result out of the anonymous Runnable, because a captured local
                    // variable must be effectively final and cannot be assigned inside it.
                    final AtomicReference<LookAndFeelMetrics> ref = new AtomicReference<>();
                    SwingUtilities.invokeAndWait(new Runnable() {
                        @Override
                        public void run() {
                            ref.set(createImpl());
                        }
                    });
                    // invokeAndWait returns only after run has completed, so the reference has
                    // been set by this point.
                    return ref.get();
                } catch (InterruptedException | InvocationTargetException e) {
                    throw new RuntimeException(e);
                }
            }

        } else {
            throw new HeadlessException();
        }
    }

    @NotNull
    private static LookAndFeelMetrics createImpl() {
        {
            JFrame frame = new JFrame("Detecting Window Insets (undecorated)");
            // Must come before addScrollPaneAndPack, because Swing rejects setUndecorated once
            // pack has made the frame displayable.
            frame.setUndecorated(true);
            JScrollPane scrollPane = addScrollPaneAndPack(frame);
            // Preferred sizes are read only after pack, once the scroll bars exist and the layout
            // is done.
            final int vw = scrollPane.getVerticalScrollBar().getPreferredSize().width;
            final int hh = scrollPane.getHorizontalScrollBar().getPreferredSize().height;
            final Insets undecoratedFrameInsets = scrollPane.getInsets();
            // Releases the native resources that pack created; the frame was never made visible.
            frame.dispose();

            final MyJFrame frame2 = new MyJFrame("Detecting Window Insets (decorated)");
            final JScrollPane scrollPane2 = addScrollPaneAndPack(frame2);
            final Dimension minClientSize = scrollPane2.getViewport().getSize();
            final Insets decoratedFrameInsets = AwtWindowUtil.getPanelInsets(frame2);
            frame2.dispose();

            final LookAndFeelMetrics ret = new LookAndFeelMetrics(vw, hh, undecoratedFrameInsets, decoratedFrameInsets, minClientSize);
            return ret;
        }

    }

    @NotNull
    private static JScrollPane addScrollPaneAndPack(@NotNull JFrame frame) {
        JPanel panel = new JPanel();
        panel.setPreferredSize(new Dimension(1, 1));  // used only to trigger creation of scroll bars
        JScrollPane scrollPane = SingleModeRootFrame.buildScrollPane(panel);
        frame.getContentPane().add(scrollPane, BorderLayout.CENTER);
        // pack sizes the frame to its preferred layout and makes it displayable, so the sizes
        // callers read afterwards are laid out.
        frame.pack();

        return scrollPane;
    }

    private LookAndFeelMetrics(int verticalScrollBarWidth, int horizontalScrollBarHeight, @NotNull Insets undecoratedFrameInsets, @NotNull Insets decoratedFrameInsets, @NotNull Dimension minDecoratedClientSize) {
        this.verticalScrollBarWidth = verticalScrollBarWidth;
        this.horizontalScrollBarHeight = horizontalScrollBarHeight;
        this.undecoratedFrameInsets = undecoratedFrameInsets;
        this.decoratedFrameInsets = decoratedFrameInsets;
        this.minDecoratedClientSize = minDecoratedClientSize;
    }

    /**
     * Declares no members of its own; it only gives a JFrame the IAwtWindowBasics type.
     */
    private static class MyJFrame extends JFrame implements
                                                 IAwtWindowBasics {
        protected MyJFrame(final String title) {
            super(title);
        }
    }

    public int getVerticalScrollBarWidth() {
        return verticalScrollBarWidth;
    }

    public int getHorizontalScrollBarHeight() {
        return horizontalScrollBarHeight;
    }

    @NotNull
    public Insets getUndecoratedFrameInsets() {
        // Insets is mutable, so a clone keeps callers from changing the stored value or the hash
        // code.
        return (Insets) undecoratedFrameInsets.clone();
    }

    @NotNull
    public Insets getDecoratedFrameInsets() {
        return (Insets) decoratedFrameInsets.clone();
    }

    @NotNull
    public Dimension getMinDecoratedClientSize() {
        // Unlike the inset getters, this returns the stored Dimension itself, so a caller's change
        // would show up in this object's equals and hashCode.
        return minDecoratedClientSize;
    }

    @Override
    public boolean equals(@Nullable final Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        final LookAndFeelMetrics that = (LookAndFeelMetrics) obj;

        if (horizontalScrollBarHeight != that.horizontalScrollBarHeight) return false;
        if (verticalScrollBarWidth != that.verticalScrollBarWidth) return false;
        if (!decoratedFrameInsets.equals(that.decoratedFrameInsets)) return false;
        if (!minDecoratedClientSize.equals(that.minDecoratedClientSize)) return false;
        return undecoratedFrameInsets.equals(that.undecoratedFrameInsets);
    }

    @Override
    public int hashCode() {
        // Folds the five fields with multiplier 31. For example, a width of 15 and a height of 15
        // give 31 * 15 + 15 = 480 before the insets are added.
        int result = verticalScrollBarWidth;
        result = 31 * result + horizontalScrollBarHeight;
        result = 31 * result + undecoratedFrameInsets.hashCode();
        result = 31 * result + decoratedFrameInsets.hashCode();
        result = 31 * result + minDecoratedClientSize.hashCode();
        return result;
    }
}
