/*
 * Holds the XDMCP state an X server shows to its user: queued errors, hosts found by broadcast,
 * and the host picked for the session. It keeps two Swing dialogs in step with that state. Each
 * public mutator calls updateUI(), which decides from the server mode and XDMCP type whether the
 * error dialog (for the oldest error) or the hosts dialog should exist, then creates or disposes
 * it. Dialogs are built on the Swing thread through SwingGetter, shown later with invokeLater, and
 * disposed with invokeAndWait. Choosing a host writes a start or stop session event to the server
 * client. Equality ignores the server and the dialogs.
 */
package com.meldavex.rx.xserver.xdmcp;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.guiutils.SwingGetter;
import com.meldavex.rx.identifiable.definition.XDMCPType;
import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.util.Platform;
import com.meldavex.rx.xserver.clientconnector.event.IRawEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawAcknowledgeXDMCPErrorEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawStartXDMCPEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawStopSessionEvent;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.XServer;

import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XDMCPManager implements Serializable
{
    private static final Logger logger = LogManager.getLogger();

    /**
     * Source of the XDMCP config, the headless and input-server checks, the screens used for
     * placement, and the client that session events are written to.
     */
    @OmitFromEqualsAndHashCode
    @NotNull
    private final XServer server;

    /**
     *  List of XDMCP errors, bundled as {@link RXError}
     */
    @NotNull
    private final List<RXError> errors;

    /**
     * Set of last known XDMCP hosts
     */
    @NotNull
    private final Set<XDMHost> hosts;

    /**
     * Null means no session host is chosen; in broadcast mode with no queued errors, a null value
     * makes updateUI show the hosts dialog.
     */
    @Nullable
    private XDMHost selectedHost;

    /**
     * Non-null while a dialog exists for errors.get(0); transient, so it is not serialized and
     * updateUI rebuilds it when needed.
     */
    @OmitFromEqualsAndHashCode
    @Nullable // Only initialized once we actually need to show the dialog
    private transient JDialog errorDialog;

    @OmitFromEqualsAndHashCode
    @Nullable // Only initialized once we actually need to show the dialog
    private transient XDMHostsDialog hostsDialog;

    public XDMCPManager(@NotNull XServer server)
    {
        // Both collections are synchronized wrappers because the Swing thread reads errors and
        // iterates hosts while other threads add to them.
        errors = Collections.synchronizedList(new ArrayList<RXError>());
        hosts = Collections.synchronizedSet(new HashSet<XDMHost>());

        this.server = server;
        selectedHost = null;
    }

    /**
     * New errors go to the end of the queue, and only the first one is shown, so an error waits
     * until all earlier ones are acknowledged.
     */
    public void addError(RXError error)
    {
        errors.add(error);
        updateUI();
    }

    public void acknowledgeError()
    {
        // Example: with two errors queued, this removes the first, disposes its dialog and clears
        // the field, and then updateUI builds a new dialog for the second error.
        if(!errors.isEmpty())
        {
            // Acknowledge the first error
            errors.remove(0);

            // The dialog of the acknowledged error has closed; drop it so the next error gets its own
            final JDialog myErrorDialog = errorDialog;
            if(myErrorDialog != null)
            {
                Platform.swingInvokeAndWait(new Runnable()
                {
                    public void run()
                    {
                        myErrorDialog.dispose();
                    }
                });

                errorDialog = null;
            }

            updateUI();
        }
        else
        {
            logger.warn("No XDMCP error to remove!");
        }
    }

    /**
     * Add a host to the list of known XDMCP hosts
     * @param hostInfo XDMCP host information
     */
    public void addHost(XDMHost hostInfo)
    {
        // Set.add returns false for a host equal in name, address and status, so a repeated
        // response neither refreshes the UI nor is passed to the dialog.
        final boolean added = hosts.add(hostInfo);
        if(added)
        {
            updateUI();

            if(hostsDialog != null)
            {
                hostsDialog.addHost(hostInfo);
            }
        }
    }

    /**
     * Select the given host as the session host or null to stop the session.
     */
    public void selectHost(@Nullable XDMHost hostInfo)
    {
        // updateUI runs before the event is sent; a non-null selection closes the hosts dialog,
        // while a null selection can bring it back in broadcast mode.
        selectedHost = hostInfo;

        // Update UI based on the new selection
        updateUI();

        if(selectedHost != null)
        {
            final String address = selectedHost.getAddress().getHostAddress();
            // The event carries the DIRECT type ordinal, the host's numeric address and the
            // configured timeout, so a host found by broadcast is then queried directly.
            final IRawEvent event = new PseudoRawStartXDMCPEvent(XDMCPType.DIRECT.ordinal(), address, server.getXdmcpConfigElement().getXdmcpTimeout());
            server.getClientManager().getServerClient().writeEvent(event);
        }
        else
        {
            // Selected null, stop XDMCP session
            final IRawEvent event = new PseudoRawStopSessionEvent();
            server.getClientManager().getServerClient().writeEvent(event);
        }
    }

    public void updateUI()
    {
        // Do we need the dialogs?
        boolean showErrorDialog = false;
        boolean showHostsDialog = false;
        // Dialogs appear only on a non-headless input server with XDMCP enabled. Errors take
        // precedence: while any error is queued, the hosts dialog is closed.
        if( !server.isHeadless() && server.isInputEventServer() && server.getXdmcpConfigElement().getXdmcpType() != XDMCPType.NONE)
        {
            if(!errors.isEmpty())
            {
                showErrorDialog = true;
            }
            else if(server.getXdmcpConfigElement().getXdmcpType() == XDMCPType.BROADCAST &&
                    selectedHost == null)
            {
                showHostsDialog = true;
            }
        }

        // A dialog is created when it is needed and missing, and disposed when it exists and is
        // not needed; one that is needed and already present is left alone.
        if(errorDialog == null && showErrorDialog)
        {
            final Point rootCenter = getRootCenter();

            final String caption = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager").
                    getString("XDMErrorDLG_CAPTION");
            final JDialog myErrorDialog = new SwingGetter<JDialog>()
            {
                @Nullable
                @Override
                protected JDialog getOnSwing()
                {
                    // The dialog always shows the oldest queued error.
                    final RXError error = errors.get(0);

                    final JOptionPane pane = new JOptionPane(error.getMessage(), JOptionPane.ERROR_MESSAGE);
                    // VALUE_PROPERTY changes when the user closes the pane by a button or the
                    // window control, and this sends an acknowledge event through the server.
                    pane.addPropertyChangeListener(JOptionPane.VALUE_PROPERTY, new PropertyChangeListener()
                    {
                        @Override
                        public void propertyChange(PropertyChangeEvent evt)
                        {
                            final IRawEvent event = new PseudoRawAcknowledgeXDMCPErrorEvent();
                            server.forwardSwingEvent(event);
                        }
                    });

                    return pane.createDialog(null, caption);
                }
            }.get();

            // Stored before it is shown, so a second updateUI call that arrives in the meantime
            // does not build a second error dialog.
            errorDialog = myErrorDialog;

            // showDialog makes the dialog modal, so setVisible blocks until it closes; queuing the
            // call keeps updateUI from blocking.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    showDialog(myErrorDialog, rootCenter);
                }
            });
        }
        else if(errorDialog != null && !showErrorDialog)
        {
            // Dispose of dialog
            final JDialog myErrorDialog = errorDialog;

            // Waits for dispose to finish on the Swing thread before the field is cleared.
            Platform.swingInvokeAndWait(new Runnable()
            {
                public void run()
                {
                    myErrorDialog.dispose();
                }
            });

            errorDialog = null;
        }

        if(hostsDialog == null && showHostsDialog)
        {
            final Point rootCenter = getRootCenter();

            final XDMHostsDialog myHostsDialog = new SwingGetter<XDMHostsDialog>()
            {
                @Nullable
                @Override
                protected XDMHostsDialog getOnSwing()
                {
                    return new XDMHostsDialog(null, server);
                }
            }.get();

            hostsDialog = myHostsDialog;

            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    // Iterating a synchronized set needs its lock; addHost calls from other
                    // threads wait until the dialog has been filled.
                    synchronized (hosts)
                    {
                        // Fill dialog with known hosts
                        for (XDMHost host : hosts)
                        {
                            myHostsDialog.addHost(host);
                        }
                    }

                    showDialog(myHostsDialog, rootCenter);
                }
            });
        }
        else if(hostsDialog != null && !showHostsDialog)
        {
            // Dispose of dialog
            final XDMHostsDialog myHostsDialog = hostsDialog;

            Platform.swingInvokeAndWait(new Runnable()
            {
                public void run()
                {
                    myHostsDialog.dispose();
                }
            });

            hostsDialog = null;
        }
    }

    /**
     * Reset to initial state.
     */
    public void reset()
    {
        errors.clear();
        hosts.clear();
        selectedHost = null;
        updateUI();
    }

    /**
     * Get the center point of the root window.
     * @return Center point
     */
    private Point getRootCenter()
    {
        // Dialogs are placed against the root window of the first screen only.
        Window root = server.getGlobals().getScreenManager().getScreens().get(0).getRootWindow();

        // Obtain root window corner position
        Point result = root.getDDXWindow().getPresentation().getAbsContentOrigin();
        // Add root window size to arrive at root window center
        result.x += root.getWidth() / 2;
        // Integer halves; for example, an origin of (100,50) with a 1024x768 root gives a center
        // of (612,434).
        result.y += root.getHeight() / 2;

        return result;
    }

    /**
     * Show the dialog at the given position.
     * @param dialog Dialog to show
     * @param centerPoint Origin
     */
    private void showDialog(JDialog dialog, Point centerPoint)
    {
        // Being modal, setVisible(true) returns only after the dialog closes.
        dialog.setModal(true);
        dialog.pack();
        // The packed size becomes the minimum, so the user cannot shrink the dialog below its
        // content.
        dialog.setMinimumSize(dialog.getSize());

        // Centers the dialog on the point; for example, a center of (612,434) and a 300x120 dialog
        // give a top-left corner of (462,374).
        dialog.setLocation(centerPoint.x - dialog.getWidth() / 2, centerPoint.y - dialog.getHeight() / 2);

        dialog.setVisible(true);
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        XDMCPManager that = (XDMCPManager) o;

        // Compares only the errors, the hosts and the selected host, which matches the
        // OmitFromEqualsAndHashCode marks on the server and the dialogs.
        return errors.equals(that.errors) && hosts.equals(that.hosts) && (selectedHost != null ? selectedHost.equals(that.selectedHost) : that.selectedHost == null);

    }

    @Override
    public int hashCode()
    {
        // Uses the same three fields as equals, so equal managers hash alike.
        int result = errors.hashCode();
        result = 31 * result + hosts.hashCode();
        result = 31 * result + (selectedHost != null ? selectedHost.hashCode() : 0);
        return result;
    }
}
