/*
 * Puts the application's icon in the desktop system tray, with a popup menu built from the tray
 * presentation and the application name as tooltip. The constructor does all the setup: it picks
 * an image matching the tray's preferred icon height and wires a double click to the
 * presentation's open-frame command. show() then installs that icon and dispose() removes the same
 * instance.
 */
package com.meldavex.rx.xmanager.view;

import com.meldavex.rx.util.Platform;
import com.meldavex.rx.xmanager.present.app.tray.XManagerTrayPresentation;

import java.awt.AWTException;
import java.awt.Dimension;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class XManagerTray {
    private static final Logger logger = LogManager.getLogger();

    private final TrayIcon trayIcon;

    public XManagerTray(final XManagerTrayPresentation tp) {
        ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");

        // build the menu
        final PopupMenu trayMenu = MenuBuilder.buildTrayMenu(tp, resources);

        // choose the tray icon based on the preferred size
        Dimension dim = SystemTray.getSystemTray().getTrayIconSize();

        // The tooltip caption depends on whether the application type reports standalone mode;
        // otherwise the domains caption is used.
        String appName = tp.getApplicationType().isStandaloneMode()
            ? resources.getString("P_CAPTION_XManagerApplicationName")
            : resources.getString("P_CAPTION_XManagerDomainsApplicationName");

        // Only heights 16, 22 and 24 get a matching image with auto-sizing off. Any other height,
        // say 32, gets the 16-pixel image with auto-sizing on, so the tray scales it. When
        // Platform.hasTrayIconTransparencyBug() is true, the 16 and 24 cases use the rxTrayFix
        // variant; 22 has a single image.
        switch (dim.height) {
            case 16:
                this.trayIcon = new TrayIcon(Platform.hasTrayIconTransparencyBug()
                    ? XManagerIcons.rxTrayFixIcon16.getImage()
                    : XManagerIcons.rxTrayIcon16.getImage(),
                    appName,
                    trayMenu);
                this.trayIcon.setImageAutoSize(false);
                break;
            case 22:
                this.trayIcon = new TrayIcon(XManagerIcons.rxTrayIcon22.getImage(), appName, trayMenu);
                this.trayIcon.setImageAutoSize(false);
                break;
            case 24:
                this.trayIcon = new TrayIcon(Platform.hasTrayIconTransparencyBug()
                    ? XManagerIcons.rxTrayFixIcon24.getImage()
                    : XManagerIcons.rxTrayIcon24.getImage(),
                    appName,
                    trayMenu);
                this.trayIcon.setImageAutoSize(false);
                break;
            default:
                this.trayIcon = new TrayIcon(Platform.hasTrayIconTransparencyBug()
                    ? XManagerIcons.rxTrayFixIcon16.getImage()
                    : XManagerIcons.rxTrayIcon16.getImage(),
                    appName,
                    trayMenu);
                this.trayIcon.setImageAutoSize(true);
                break;
        }

        // add mouse listener
        this.trayIcon.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A double click first delivers a count-1 event, which is ignored, then a count-2
                // event that opens the frame; a third quick click gives count 3 and does nothing.
                if (e.getClickCount() == 2) {
                    // open the main frame on double click
                    tp.getOpenFrameCommand().execute();
                }
            }
        });
    }

    public void show() {
        SystemTray tray = SystemTray.getSystemTray();
        Dimension trayIconSize = tray.getTrayIconSize();
        logger.info("System tray prefers (" + trayIconSize.width + "x" + trayIconSize.height + ") icons");

        try {
            // SystemTray.add throws AWTException when no tray icon can be installed; the failure
            // is only logged, so the application runs on without a tray icon.
            tray.add(this.trayIcon);
        } catch (AWTException e) {
            logger.warn("Could not install tray icon", e);
        }
    }

    public void dispose() {
        SystemTray.getSystemTray().remove(trayIcon);
    }
}
