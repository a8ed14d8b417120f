package com.meldavex.rx.xmanager.view;

import com.meldavex.rx.bind.view.command.LocalizedCommandAction;
import com.meldavex.rx.launcher.RXJarClassLoader;
import com.meldavex.rx.launcher.ResourceUtils;
import com.meldavex.rx.util.BuildProperties;
import com.meldavex.rx.util.Platform;
import com.meldavex.rx.util.RxWin;
import com.meldavex.rx.util.path.PathPolicy;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class AboutDialog extends JDialog {
    private static final Logger logger = LogManager.getLogger();

    /**
     * The upgrade code passed to RxWin is chosen from these two constants by whether the platform
     * reports 64-bit.
     */
    private static final String rxaTelltaleGUID32 = "{1F583592-937B-4154-A4D7-12D9C772C0AF}";
    private static final String rxaTelltaleGUID64 = "{9D396DF8-F36D-4499-985F-15319DD22112}";

    /**
     * Stays null on non-Windows platforms or when RxWin finds no product, and in that case the
     * constructor leaves installedWithLabel empty.
     */
    @Nullable
    private static String wixmsiProductName = null;
    @Nullable
    private static String wixmsiProductVersion = null;
    static {
        // Runs once per class load, so every dialog instance shares the same lookup result and the
        // registry-style query is not repeated on each open.
        if (Platform.isWindows()) {
            // Need to look at this only on Windows.
            String rxaTelltaleUpgradeCode;
            if (Platform.is64Bit()) {
                rxaTelltaleUpgradeCode = rxaTelltaleGUID64;
            } else {
                rxaTelltaleUpgradeCode = rxaTelltaleGUID32;
            }

            String installDir = PathPolicy.getInstance().getInstallDirectory().getAbsolutePath();
            wixmsiProductVersion = RxWin.getInstalledProductVersion(installDir, rxaTelltaleUpgradeCode);
            String tmpProdName = RxWin.getInstalledProductName(installDir, rxaTelltaleUpgradeCode);
            // The suffix is appended only when both the name and the version were found and the
            // version starts with "15.3."; for example "15.3.100" gets " R1" and "15.4.0" does
            // not.
            if ((tmpProdName != null) && (wixmsiProductVersion != null) && (wixmsiProductVersion.startsWith("15.3."))) {
                tmpProdName = tmpProdName + " R1";
            }

            wixmsiProductName = tmpProdName;
        } // if Windows.
    }

    private JPanel contentPane;
    private JButton okButton;
    private JLabel versionLabel;
    private JLabel runningVersionLabel;
    private JLabel installedWithLabel;
    private JButton slaButton;
    private JTextArea copyNotice;
    private JTextArea DisclaimerContent;
    private JLabel DisclaimerHeader;
    private JLabel Trademark;
    private JLabel Copyright;
    private JLabel ProductLabel;

    /**
     * Loaded after $$$setupUI$$$ runs; that method reads the same bundle through its own getBundle
     * calls rather than through this field.
     */
    private final ResourceBundle resources;

    public AboutDialog(Window parent) {
        // DOCUMENT_MODAL blocks input to the windows that share the parent's top-level owner while
        // the dialog is open.
        super(parent, Dialog.ModalityType.DOCUMENT_MODAL);
        // Must come first, because every component field used below is still null until this call
        // assigns it.
        $$$setupUI$$$();

        resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");

        setContentPane(contentPane);
        setTitle(resources.getString("AboutDLG_CAPTION_AboutReflectionX"));

        // The running version comes from the build properties of the code that is executing now.
        Integer runningMajorVer = BuildProperties.getProductMajorVersion();
        Integer runningMinorVer = BuildProperties.getProductMinorVersion();
        Integer runningBuildNumber = BuildProperties.getBuildNumber();

        // Grab the running and installed versions so we can display them separately when they differ.
        Integer installedMajorVer = runningMajorVer;
        Integer installedMinorVer = runningMinorVer;
        Integer installedBuildNumber = runningBuildNumber;

        // Only a launch through RXJarClassLoader can report an installed version; with any other
        // loader the installed version is taken to be the running one.
        if (getClass().getClassLoader() instanceof RXJarClassLoader) {
            String installedVersion = ((RXJarClassLoader) getClass().getClassLoader()).getInstalledVersion();
            // The string must have exactly three dot-separated parts; "15.3.1234" gives 15, 3,
            // 1234, while "15.3" gives two parts and only logs an error.
            String[] components = installedVersion.split("\\.");
            if (components.length == 3) {
                try {
                    installedMajorVer = Integer.parseInt(components[0]);
                    installedMinorVer = Integer.parseInt(components[1]);
                    installedBuildNumber = Integer.parseInt(components[2]);
                } catch (NumberFormatException e) {
                    logger.error("Unexpected error parsing installed version: " + installedVersion, e);
                    // Resets all three values, because a failure on the second or third part would
                    // otherwise leave the major value parsed but the others running.
                    installedMajorVer = runningMajorVer;
                    installedMinorVer = runningMinorVer;
                    installedBuildNumber = runningBuildNumber;
                }
            } else
                logger.error("Installed version string is invalid: " + installedVersion);
        }

        // The pattern receives five arguments: major, minor and build as {0} to {2}, an empty {3},
        // and {4}, which is the 64-bit JRE text or empty on 32-bit.
        versionLabel.setText(MessageFormat.format(
            ResourceUtils.forMessageFormat(resources.getString("AboutDLG_MSG_Version")),
            installedMajorVer.toString(),
            installedMinorVer.toString(),
            installedBuildNumber.toString(), "",
            Platform.is64Bit() ? resources.getString("AboutDLG_MSG_64Bit_JRE") : ""));
        // The running-version line is filled only when at least one of the three numbers differs;
        // otherwise it keeps the empty text set in $$$setupUI$$$.
        if (!runningMajorVer.equals(installedMajorVer) || !runningMinorVer.equals(installedMinorVer) ||
                !runningBuildNumber.equals(installedBuildNumber)) {
            runningVersionLabel.setText(MessageFormat.format(
                ResourceUtils.forMessageFormat(resources.getString("AboutDLG_MSG_RunningVersion")),
                runningMajorVer.toString(),
                runningMinorVer.toString(),
                runningBuildNumber.toString()));
        }
        // The version argument falls back to an empty string so the format still works when only
        // the product name was found.
        if (wixmsiProductName != null) {
            installedWithLabel.setText(MessageFormat.format(
                ResourceUtils.forMessageFormat(resources.getString("AboutDLG_MSG_ProductNameAndVersion")),
                wixmsiProductName,
                (wixmsiProductVersion != null) ? wixmsiProductVersion : ""));
        }

        // Moving the caret to offset 0 keeps both scroll panes at the top of their text instead of
        // wherever setText left the caret.
        copyNotice.setCaretPosition(0);

        DisclaimerContent.setCaretPosition(0);

        // Replacing the action also replaces the button text set in $$$setupUI$$$, using the same
        // AboutDLG_BTN_ViewSLA key, and the help page opens with this dialog as its owner.
        slaButton.setAction(new LocalizedCommandAction(
            new ViewHelpCommand(this, "XManagerPage.SLA"), resources, "AboutDLG_BTN_ViewSLA"));

        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // dispose closes the dialog and releases its native resources; a new AboutDialog
                // must be built to show it again.
                AboutDialog.this.dispose();
            }
        });
    } // ctr()

    @Override
    public void addNotify() {
        // The superclass call has to run first so the dialog is realized before its root pane's
        // default button is set.
        super.addNotify();

        // Establish OK button as default now.
        getRootPane().setDefaultButton(okButton);
    }

    /**
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        contentPane = new JPanel();
        contentPane.setLayout(new FormLayout("fill:d:grow", "center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:d:noGrow,top:8dlu:noGrow,center:max(d;4px):grow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        // The empty border adds 10 pixels below and on the left, and the title is null, so no
        // caption is drawn.
        contentPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(0, 10, 10, 0), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JPanel panel1 = new JPanel();
        // Holds the running-version label in row 1 and the installed-with label in row 3; both
        // start empty and the constructor fills them.
        panel1.setLayout(new FormLayout("fill:d:grow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        contentPane.add(panel1, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.TOP, new Insets(0, 0, 0, 0)));
        runningVersionLabel = new JLabel();
        runningVersionLabel.setText("");
        panel1.add(runningVersionLabel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        installedWithLabel = new JLabel();
        installedWithLabel.setText("");
        panel1.add(installedWithLabel, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JScrollPane scrollPane1 = new JScrollPane();
        contentPane.add(scrollPane1, new CellConstraints(1, 11, 1, 1, CellConstraints.DEFAULT, CellConstraints.TOP, new Insets(0, 0, 0, 10)));
        copyNotice = new JTextArea();
        // Using the panel background color and a text-field font makes the read-only text area
        // look like part of the dialog rather than an input box.
        copyNotice.setBackground(UIManager.getColor("Panel.background"));
        copyNotice.setEditable(false);
        Font copyNoticeFont = UIManager.getFont("TextField.font");
        // The font is applied only when the look and feel defines one, keeping the component's
        // default otherwise.
        if (copyNoticeFont != null) copyNotice.setFont(copyNoticeFont);
        copyNotice.setLineWrap(true);
        copyNotice.setRows(5);
        // Five rows with word wrap set the initial height; longer text scrolls within scrollPane1.
        copyNotice.setText(ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("AboutDLG_MSG_CopyrightWarning"));
        copyNotice.setWrapStyleWord(true);
        scrollPane1.setViewportView(copyNotice);
        final JScrollPane scrollPane2 = new JScrollPane();
        // 20 is JScrollPane's VERTICAL_SCROLLBAR_AS_NEEDED value, so the bar appears only when the
        // disclaimer overflows five rows.
        scrollPane2.setVerticalScrollBarPolicy(20);
        contentPane.add(scrollPane2, new CellConstraints(1, 9, 1, 1, CellConstraints.FILL, CellConstraints.TOP, new Insets(0, 0, 0, 10)));
        DisclaimerContent = new JTextArea();
        DisclaimerContent.setBackground(UIManager.getColor("Panel.background"));
        DisclaimerContent.setColumns(0);
        DisclaimerContent.setEditable(false);
        Font DisclaimerContentFont = UIManager.getFont("TextField.font");
        if (DisclaimerContentFont != null) DisclaimerContent.setFont(DisclaimerContentFont);
        DisclaimerContent.setLineWrap(true);
        DisclaimerContent.setRows(5);
        DisclaimerContent.setText(ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("AboutDLG_MSG_DisclaimerContent"));
        DisclaimerContent.setWrapStyleWord(true);
        scrollPane2.setViewportView(DisclaimerContent);
        final JPanel panel2 = new JPanel();
        // Two columns split by a 4dlu gap: the text block in column 1 grows, and the icon column 3
        // keeps its preferred width.
        panel2.setLayout(new FormLayout("fill:max(d;4px):grow,left:4dlu:noGrow,fill:d:noGrow", "center:max(d;4px):noGrow"));
        contentPane.add(panel2, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel panel3 = new JPanel();
        // The empty label in the growing first row pushes the icon in row 3 to the bottom of the
        // header.
        panel3.setLayout(new FormLayout("fill:d:grow", "center:d:grow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        panel2.add(panel3, new CellConstraints(3, 1, 1, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        final JLabel label1 = new JLabel();
        // getResource returns null if the image is missing from the classpath, and the ImageIcon
        // constructor is then given null.
        label1.setIcon(new ImageIcon(getClass().getResource("/com/meldavex/rx/xmanager/icons/ReflectionSmaller.png")));
        label1.setText("");
        panel3.add(label1, new CellConstraints(1, 3, 1, 1, CellConstraints.RIGHT, CellConstraints.CENTER, new Insets(0, 0, 0, 7)));
        final JLabel label2 = new JLabel();
        label2.setText("");
        panel3.add(label2, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel panel4 = new JPanel();
        // The odd rows hold content, with empty labels in rows 1, 5 and 11 as spacers; rows 5 and
        // 11 grow to absorb extra height.
        panel4.setLayout(new FormLayout("fill:d:grow", "center:12dlu:noGrow,top:4dlu:noGrow,center:d:noGrow,top:4dlu:noGrow,center:d:grow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:d:grow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        panel2.add(panel4, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        final JLabel label3 = new JLabel();
        this.$$$loadLabelText$$$(label3, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("AboutDLG_MSG_CompanyName"));
        panel4.add(label3, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        ProductLabel = new JLabel();
        this.$$$loadLabelText$$$(ProductLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("AboutDLG_MSG_ProductName"));
        panel4.add(ProductLabel, new CellConstraints(1, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        versionLabel = new JLabel();
        // This raw pattern text is shown only until the constructor replaces it with the formatted
        // version.
        this.$$$loadLabelText$$$(versionLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("AboutDLG_MSG_Version"));
        panel4.add(versionLabel, new CellConstraints(1, 9, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        Copyright = new JLabel();
        this.$$$loadLabelText$$$(Copyright, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("AboutDLG_MSG_Copyright"));
        panel4.add(Copyright, new CellConstraints(1, 13, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel label4 = new JLabel();
        label4.setText("");
        panel4.add(label4, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel label5 = new JLabel();
        label5.setText("");
        panel4.add(label5, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel label6 = new JLabel();
        label6.setText("");
        panel4.add(label6, new CellConstraints(1, 11, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        Trademark = new JLabel();
        this.$$$loadLabelText$$$(Trademark, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("AboutDLG_MSG_Trademark"));
        panel4.add(Trademark, new CellConstraints(1, 15, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel panel5 = new JPanel();
        panel5.setLayout(new FormLayout("fill:d:grow", "center:d:grow"));
        contentPane.add(panel5, new CellConstraints(1, 13, 1, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 10)));
        okButton = new JButton();
        this.$$$loadButtonText$$$(okButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalOK"));
        // The OK button sits at the right of its growing cell, while the SLA button at row 5 of
        // the content pane sits on the left.
        panel5.add(okButton, new CellConstraints(1, 1, 1, 1, CellConstraints.RIGHT, CellConstraints.CENTER, new Insets(0, 0, 0, 0)));
        slaButton = new JButton();
        this.$$$loadButtonText$$$(slaButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("AboutDLG_BTN_ViewSLA"));
        contentPane.add(slaButton, new CellConstraints(1, 5, 1, 1, CellConstraints.LEFT, CellConstraints.TOP, new Insets(0, 0, 0, 0)));
        DisclaimerHeader = new JLabel();
        this.$$$loadLabelText$$$(DisclaimerHeader, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("AboutDLG_MSG_DisclaimerHeader"));
        contentPane.add(DisclaimerHeader, new CellConstraints(1, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        // Returns the panel built by $$$setupUI$$$, which the constructor also installs as the
        // content pane.
        return contentPane;
    }

    /**
     * @noinspection ALL
     */
    private void $$$loadLabelText$$$(JLabel component, String text) {
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                // The character after '&' is always copied literally, so "A&&B" becomes "A&B" and
                // sets no mnemonic.
                i++;
                // A lone '&' at the end has nothing after it and is dropped.
                if (i == text.length()) break;
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    // The index is the length of the output so far, so earlier '&' markers that
                    // were removed do not shift it; "x&&y&z" yields "x&yz" with index 3.
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        component.setText(result.toString());
        if (haveMnemonic) {
            // With no marker found, the label keeps no mnemonic rather than getting a '\0' one.
            component.setDisplayedMnemonic(mnemonic);
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    /**
     * @noinspection ALL
     */
    private void $$$loadButtonText$$$(AbstractButton component, String text) {
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) break;
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        component.setText(result.toString());
        if (haveMnemonic) {
            // On buttons setMnemonic sets the activation key; setDisplayedMnemonicIndex then
            // underlines the exact position, which matters when the character occurs more than
            // once.
            component.setMnemonic(mnemonic);
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }
}
