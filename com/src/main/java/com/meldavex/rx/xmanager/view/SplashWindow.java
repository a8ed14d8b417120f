/*
 * Builds the start-up window: a white panel with a grey line border, holding the icon above a
 * status label bound to the presentation's status text. getFactory wraps the constructor in a
 * WindowFactory, so the icon is fixed once and the parent window becomes the owner.
 */
package com.meldavex.rx.xmanager.view;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.dialog.AbstractWindowFactory;
import com.meldavex.rx.bind.view.dialog.WindowFactory;
import com.meldavex.rx.xmanager.present.app.splash.SplashPresentation;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

/**
 * The window shown while the application starts: the splash picture with the start-up status below it, centred on
 * the screen.
 */
public class SplashWindow extends JWindow {

    /**
     * @param icon the splash picture
     * @return a factory of splash windows showing that picture
     */
    public static WindowFactory<SplashPresentation> getFactory(final Icon icon) {
        return new AbstractWindowFactory<SplashPresentation>() {
            @Override
            public Window create(Window parent, SplashPresentation presentation) {
                return new SplashWindow(parent, icon, presentation);
            }
        };
    }

    public SplashWindow(Window owner, Icon icon, SplashPresentation presentation) {
        super(owner);
        // The label starts with a single space rather than empty text, so it already has a line's
        // height when pack sizes the window.
        JLabel status = new JLabel(" ", SwingConstants.LEFT);
        status.setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));

        JPanel contentPane = new JPanel(new BorderLayout());
        contentPane.setBackground(Color.WHITE);
        contentPane.setBorder(BorderFactory.createLineBorder(Color.GRAY));
        contentPane.add(new JLabel(icon), BorderLayout.CENTER);
        contentPane.add(status, BorderLayout.SOUTH);
        setContentPane(contentPane);

        Bindings.bind(status, presentation.getStatusLabel());
        pack();
        // Centring with a null component uses the screen. This call must follow pack because it
        // uses the window's size.
        setLocationRelativeTo(null);
    }
}
