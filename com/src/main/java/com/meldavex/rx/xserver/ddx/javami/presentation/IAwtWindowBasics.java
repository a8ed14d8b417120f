package com.meldavex.rx.xserver.ddx.javami.presentation;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.InputMethodListener;
import java.util.List;

import javax.swing.JLayeredPane;
import javax.swing.JRootPane;

/**
 * The basic set of methods supported for an X continuant that is represented, or
 * will be represented, by an awt frame/window.
 * <p>
 * In using this access, an X continuant may do so directly through inheritance
 * of JFrame or JWindow, or perhaps through delegation.  Whatever the case is,
 * the clients of this API will access the awt frame/window, when the support
 * is present, only through these methods.
 */
public interface IAwtWindowBasics {

    /**
     * Signatures match those of JFrame, so a JFrame subclass satisfies this interface through
     * inheritance alone.
     */
    void setTitle(String title);

    void setIconImages(List<? extends Image> images);

    int getWidth();

    Dimension getSize();

    void setSize(Dimension size);

    Point getLocation();

    void setLocation(Point location);

    void setMinimumSize(Dimension dim);

    void setMaximumSize(Dimension dim);

    void addNotify();

    void removeNotify();

    void setVisible(boolean v);

    void setResizable(boolean enableResize);

    /**
     * Takes a WindowConstants value; AwtWindowUtil sets DO_NOTHING_ON_CLOSE.
     */
    void setDefaultCloseOperation(int operation);

    boolean isUndecorated();

    JRootPane getRootPane();

    JLayeredPane getLayeredPane();

    /**
     * AwtWindowUtil casts the result to JComponent, so implementations must return a Swing
     * component.
     */
    Container getContentPane();

    void addInputMethodListener(InputMethodListener listener);

    /**
     * Return the insets of this window.  Undecorated windows will have
     * insets of 0, and decorated ones will use the decoration insets.
     *
     * @return the window insets.
     * @see AwtWindowUtil#getPanelInsets(IAwtWindowBasics) for combining these
     *      with the content pane insets.
     */
    Insets getInsets();

    public void pack();

    public void dispose();
}
