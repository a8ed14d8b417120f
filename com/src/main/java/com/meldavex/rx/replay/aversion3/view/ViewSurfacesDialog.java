/*
 * Builds a modeless dialog with a split pane. On the left is a surfaces tree; on the right are two
 * tabs, one with a text area and one with a panel that paints an X11WDFile image. Its four buttons
 * and its child analyze dialog are bound to commands and values of a ViewSurfacesPresentation. The
 * presentation's image value drives the image tab in two ways. The panel reads the value on every
 * paint, and a change listener resizes the panel so the enclosing scroll pane tracks the image
 * size. In the constructor, myPresentation is set before setup, and setup builds the custom
 * components before placing them. The splitter position and the dialog bounds are kept in
 * references held by the presentation.
 */
package com.meldavex.rx.replay.aversion3.view;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.dialog.AbstractWindowFactory;
import com.meldavex.rx.bind.view.dialog.PresentationDialog;
import com.meldavex.rx.bind.view.dialog.WindowFactory;
import com.meldavex.rx.bind.view.tree.Tree;
import com.meldavex.rx.replay.aversion2.xwd.X11WDFile;
import com.meldavex.rx.replay.aversion3.present.ViewSurfacesPresentation;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTree;

public class ViewSurfacesDialog extends PresentationDialog<ViewSurfacesPresentation>
{


    private static class Factory extends AbstractWindowFactory<ViewSurfacesPresentation>
    {
        public Window create( Window owner, ViewSurfacesPresentation presentation )
        {
            return new ViewSurfacesDialog( owner, presentation );
        }   
    }

    private static final Factory factory = new Factory(); 

    public static WindowFactory<ViewSurfacesPresentation> getFactory()
    {
        return factory;
    }
    
    private JPanel contentPane;
    private JButton setImageDirectiveButton;
    private JButton closeButton;
    private JButton queryButton;
    private JTree surfacesTree;
    private JTextArea getImageReplyTextArea;
    private JPanel imagePanel;
    private JSplitPane splitPane;
    private JButton analyzeButton;
    /**
     * Kept in a field because the image panel's paint code reads the image value long after the
     * constructor has returned.
     */
    private final ViewSurfacesPresentation myPresentation;

    
    /**
     * Creates the two components that need custom setup. It is called first in $$$setupUI$$$ so
     * that surfacesTree and imagePanel are non-null when they are put into their scroll panes.
     */
    private void createUIComponents()
    {
        Tree tree = new Tree();
        // With the root hidden, its children show as the top level, and the root handles let those
        // children be expanded.
        tree.setRootVisible( false );
        tree.setShowsRootHandles( true );
        tree.setCellRenderer( new SurfacesTreeNodeRenderer( tree) );
        surfacesTree = tree;
        imagePanel = new JPanel()
        {
            protected void paintComponent( Graphics g )
            {
                Graphics2D g2d = (Graphics2D)g;
                
                // Painting the background first clears what was drawn before, so a smaller new
                // image leaves no remains of an older, larger one.
                super.paintComponent( g );

                // The value is read on each repaint, so the panel always shows the presentation's
                // current image. A null value leaves only the background.
                X11WDFile xwdFile = myPresentation.getImageValue().getValue();
                if( xwdFile != null )
                {
                    g2d.drawImage( xwdFile.getImage(), null, null );
                }
            }
        };
    }

    public ViewSurfacesDialog( Window owner, ViewSurfacesPresentation presentation )
    {        
        super( owner, presentation, Dialog.ModalityType.MODELESS );
        // Assigned straight after the super call, before any component that reads it is built.
        myPresentation = presentation;

        ResourceBundle resources = ReplayMainFrame.resources;
        
        // Must come before the bindings below, because it creates every widget they refer to.
        $$$setupUI$$$();
        setTitle( resources.getString( "PlaybackPViewSurfacesDLG_CAPTION_ViewSurfaces" ) );
        setContentPane( contentPane );
        setDefaultButton( closeButton );

        Bindings.bind( surfacesTree, presentation.getTreeComponent() );
        Bindings.bind( getImageReplyTextArea, presentation.getGetImageReplyTextArea() );

        Bindings.bind( closeButton, presentation.getCloseCommand() );
        Bindings.bind( queryButton, presentation.getQueryCommand() );
        // Hands this dialog, the presentation's analyze-surfaces value and AnalyzeSurfacesDialog's
        // factory to Bindings, so the child dialog window is built by that factory.
        Bindings.bind( this, presentation.getAnalyzeSurfacesDialog(), AnalyzeSurfacesDialog.getFactory() );
        Bindings.bind( analyzeButton, presentation.getAnalyzeCommand() );
        Bindings.bind( setImageDirectiveButton, presentation.getSetImageDirectiveCommand() );

        // The divider position of the split pane is bound to a reference held by the presentation.
        Bindings.bind( splitPane, presentation.getSplitterLocationRef() );

        // Resize the image panel to the new image so the scroll pane fits it
        presentation.getImageValue().addValueChangeListener( new PropertyChangeListener()
        {
            public void propertyChange( PropertyChangeEvent evt )
            {
                X11WDFile newImage = (X11WDFile)evt.getNewValue();
                Dimension d = null;
                if( newImage == null )
                {
                    // With no image, a 1x1 preferred size shrinks the scrollable area so no scroll
                    // range is left over from an earlier image.
                    d = new Dimension( 1, 1 );
                }
                else
                {
                    // Example: a 640x480 image sets a 640x480 preferred size, and the scroll pane
                    // shows scrollbars whenever its viewport is smaller than that.
                    d = new Dimension( newImage.header.imageWidth.value, 
                                       newImage.header.imageHeight.value );
                }
                imagePanel.setPreferredSize( d );
                // revalidate makes the scroll pane lay out again with the new size. repaint makes
                // paintComponent run and draw the new value.
                imagePanel.revalidate();
                imagePanel.repaint();
            }
        } );

        // The size and location come from the presentation's bounds reference; this constructor
        // never calls pack.
        bindDialogBounds( presentation.getDialogBoundsRef() );
        setLocationRelativeTo( owner );
    }

    private void $$$setupUI$$$()
    {
        // Fills surfacesTree and imagePanel, which are used further down in this method.
        createUIComponents();
        final JPanel panel = new JPanel();
        contentPane = panel;
        // Seven columns: four content columns with 4dlu gaps between them, and the last one grows.
        // The split area spans all seven columns, and the buttons sit in column 7 of row 3.
        panel.setLayout( new FormLayout(
                "fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:grow",
                "fill:d:grow,top:4dlu:noGrow,center:max(d;4px):noGrow" ) );
        final JPanel splitContainer = new JPanel();
        splitContainer.setLayout( new FormLayout( "fill:d:grow", "fill:d:grow" ) );
        panel.add( splitContainer, new CellConstraints( 1, 1, 7, 1, CellConstraints.DEFAULT,
                CellConstraints.DEFAULT, new Insets( 0, 0, 0, 0 ) ) );
        final JSplitPane split = new JSplitPane();
        splitPane = split;
        splitContainer.add( split, new CellConstraints( 1, 1, 1, 1, CellConstraints.DEFAULT,
                CellConstraints.DEFAULT, new Insets( 0, 0, 0, 0 ) ) );
        final JScrollPane treeScrollPane = new JScrollPane();
        // Tree on the left, text and image tabs on the right.
        split.setLeftComponent( treeScrollPane );
        treeScrollPane.setViewportView( surfacesTree );
        final JTabbedPane tabbedPane = new JTabbedPane();
        split.setRightComponent( tabbedPane );
        final JScrollPane textScrollPane = new JScrollPane();
        tabbedPane.addTab(
                ResourceBundle.getBundle(
                        "com/meldavex/rx/replay/aversion3/view/ReplayV3" ).getString(
                                "PlaybackPViewSurfacesDLG_TAB_Text" ), null, textScrollPane,
                null );
        final JTextArea textArea = new JTextArea();
        getImageReplyTextArea = textArea;
        textScrollPane.setViewportView( textArea );
        final JScrollPane imageScrollPane = new JScrollPane();
        tabbedPane.addTab(
                ResourceBundle.getBundle(
                        "com/meldavex/rx/replay/aversion3/view/ReplayV3" ).getString(
                                "PlaybackPViewSurfacesDLG_TAB_Image" ), null, imageScrollPane,
                null );
        // Putting imagePanel in a scroll pane means the preferred size set by the change listener
        // decides the scroll range.
        imageScrollPane.setViewportView( imagePanel );
        final JPanel buttonPanel = new JPanel();
        // Columns 1, 3, 5 and 7 hold Analyze, Set Image Directive, Query and Close. Only column 3
        // grows, which pushes Query and Close to the right.
        buttonPanel.setLayout( new FormLayout(
                "fill:max(d;4px):noGrow,left:4dlu:noGrow,right:d:grow,left:4dlu:noGrow,right:d:noGrow,left:4dlu:noGrow,right:d:noGrow",
                "center:d:grow" ) );
        panel.add( buttonPanel, new CellConstraints( 7, 3, 1, 1, CellConstraints.RIGHT,
                CellConstraints.DEFAULT, new Insets( 0, 0, 0, 0 ) ) );
        final JButton setImageDirectiveBtn = new JButton();
        setImageDirectiveButton = setImageDirectiveBtn;
        $$$loadButtonText$$$( setImageDirectiveBtn, ResourceBundle.getBundle(
                "com/meldavex/rx/replay/aversion3/view/ReplayV3" ).getString(
                        "PlaybackPViewSurfacesDLG_BTN_SetImageDirective" ) );
        buttonPanel.add( setImageDirectiveBtn, new CellConstraints( 3, 1, 1, 1, CellConstraints.DEFAULT,
                CellConstraints.DEFAULT, new Insets( 0, 0, 0, 0 ) ) );
        final JButton closeBtn = new JButton();
        closeButton = closeBtn;
        $$$loadButtonText$$$( closeBtn, ResourceBundle.getBundle(
                "com/meldavex/rx/replay/aversion3/view/ReplayV3" ).getString(
                        "DLG_BTN_UniversalClose" ) );
        buttonPanel.add( closeBtn, new CellConstraints( 7, 1, 1, 1, CellConstraints.DEFAULT,
                CellConstraints.DEFAULT, new Insets( 0, 0, 0, 0 ) ) );
        final JButton queryBtn = new JButton();
        queryButton = queryBtn;
        $$$loadButtonText$$$( queryBtn, ResourceBundle.getBundle(
                "com/meldavex/rx/replay/aversion3/view/ReplayV3" ).getString(
                        "PlaybackPViewSurfacesDLG_BTN_Query" ) );
        buttonPanel.add( queryBtn, new CellConstraints( 5, 1, 1, 1, CellConstraints.DEFAULT,
                CellConstraints.DEFAULT, new Insets( 0, 0, 0, 0 ) ) );
        final JButton analyzeBtn = new JButton();
        analyzeButton = analyzeBtn;
        $$$loadButtonText$$$( analyzeBtn, ResourceBundle.getBundle(
                "com/meldavex/rx/replay/aversion3/view/ReplayV3" ).getString(
                        "PlaybackPViewSurfacesDLG_BTN_Analyze" ) );
        buttonPanel.add( analyzeBtn, new CellConstraints( 1, 1, 1, 1, CellConstraints.DEFAULT,
                CellConstraints.DEFAULT, new Insets( 0, 0, 0, 0 ) ) );
    }

    /**
     * Returns null until $$$setupUI$$$ has run from the constructor.
     */
    public JComponent $$$getRootComponent$$$()
    {
        return contentPane;
    }

    // Sets the button text; the first '&' marks the mnemonic, "&&" yields a literal '&'.
    private void $$$loadButtonText$$$( AbstractButton component, String text )
    {
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        // Example: "&Query" gives the text "Query" with mnemonic 'Q' at index 0. A trailing lone
        // '&' is dropped.
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt( i ) == '&') {
                i++;
                if (i == text.length()) break;
                if (!haveMnemonic && text.charAt( i ) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt( i );
                    // The index is counted in result, not in text, so any '&' removed earlier does
                    // not shift the underline.
                    mnemonicIndex = result.length();
                }
            }
            result.append( text.charAt( i ) );
        }
        component.setText( result.toString() );
        if (haveMnemonic) {
            component.setMnemonic( mnemonic );
            component.setDisplayedMnemonicIndex( mnemonicIndex );
        }
    }

}
