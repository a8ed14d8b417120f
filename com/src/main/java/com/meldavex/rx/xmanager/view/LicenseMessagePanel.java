/*
 * Shows modal error dialogs for a demo license that is in its grace period or has expired. Each
 * public method builds a message object, takes its text, and passes it with a localized title to
 * displayLicenseRestriction. The warning also states the number of days left.
 */
package com.meldavex.rx.xmanager.view;

import com.meldavex.rx.messages.general.DemoGracePeriodMsg;
import com.meldavex.rx.messages.general.DemoLicenseExpiredError;
import com.meldavex.rx.util.Platform;
import com.meldavex.rx.xmanager.XManager;

import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

public class LicenseMessagePanel {
    private final static ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");

    private LicenseMessagePanel() {}
    
    public static void displayWarning(Date gracePeriodExpirationDate) {
        displayLicenseRestriction(resources.getString("LicenseMessageDLG_ERR_DemoLicenseWarningTitle"),
                                  new DemoGracePeriodMsg(gracePeriodExpirationDate, getDaysRemaining(gracePeriodExpirationDate)).getMessage());
    }
    
    public static void displayExpired(Date gracePeriodEnd) {
        displayLicenseRestriction(resources.getString("LicenseMessageDLG_ERR_DemoLicenseExpiredTitle"),
                                  new DemoLicenseExpiredError(gracePeriodEnd).getMessage());
    }

    /**
     * Both times are truncated to whole days since the epoch in UTC. The result therefore counts
     * day boundaries crossed, not 24-hour spans. For example, now at 1.5 days and an end at 3.2
     * days gives 3 − 1 = 2. An end date in the past gives a negative count.
     */
    private static int getDaysRemaining(Date gracePeriodEnd) {
        long dayInMillis = 24L * 60 * 60 * 1000;
        long currentDateInDays = new Date().getTime() / dayInMillis;
        long gracePeriodEndInDays = gracePeriodEnd.getTime() / dayInMillis;

        return (int)(gracePeriodEndInDays - currentDateInDays);
    }
    
    private static void displayLicenseRestriction(String title, String message) {
        // The look and feel is set first so the dialog and the font read from UIManager below
        // match the platform.
        Platform.setPlatformLook(null, XManager.PRODUCT_NAME);
        
        // A non-opaque, word-wrapping text area 40 columns by 6 rows keeps long messages readable
        // inside the option pane.
        JTextArea textArea = new JTextArea(message);
        textArea.setWrapStyleWord(true);
        textArea.setLineWrap(true);
        textArea.setOpaque(false);
        textArea.setFont(UIManager.getFont("TextField.font"));
        textArea.setColumns(40);
        textArea.setRows(6);

        JOptionPane.showMessageDialog(null,
                                      textArea,
                                      title,
                                      JOptionPane.ERROR_MESSAGE,
                                      XManagerIcons.atmFrameIcon32);
    }
}
