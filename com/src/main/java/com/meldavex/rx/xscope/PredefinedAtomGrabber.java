package com.meldavex.rx.xscope;

import com.meldavex.rx.xclients.BaseClient;
import com.meldavex.rx.xclients.connection.ErrorReplyException;
import com.meldavex.rx.xclients.protocol.request.GetAtomNameBuilder;
import com.meldavex.rx.xserver.clientconnector.reply.RawGetAtomNameReply;
import com.meldavex.rx.xserver.dix.IAtomFactory;

/**
 * Client that collects the vendor string, the release number and the predefined atoms
 * of an X server into its own bare atom factory.
 */
public class PredefinedAtomGrabber extends BaseClient
{
    private IAtomFactory atomFactory = BareAtomFactory.create();
    private String vendorString;
    private int release;

    /**
     * Create the predefined atom grabber.
     *
     * @param host          Display server host.
     * @param outputPort    Display port number.
     */
    public PredefinedAtomGrabber(String host, int outputPort)
    {
        settings.displayMachine = host;
        // An X display listens on TCP port 6000 plus its display number, so port 6001 gives
        // display session 1.
        settings.displaySession = outputPort - 6000;
        settings.displayScreen = 0;
    }

    public IAtomFactory getAtomFactory()
    {
        return atomFactory;
    }

    public void grabPredefinedAtoms()
    {
        run();
    }

    @Override
    public void run()
    {
        setUpClient();
        clientActions();
    }

    public String getVendorString()
    {
        return vendorString;
    }

    public int getReleaseNumber()
    {
        return release;
    }

    @Override
    protected void clientActions()
    {
        // Gather the program name ("vendor")

        vendorString = getXServerClient().getVendor();
        release = getXServerClient().getReleaseNumber();

        // Now gather the predefined atoms

        int atomNumber = 1;
        try
        {
            for (;;)
            {
                RawGetAtomNameReply reply = new GetAtomNameBuilder(getXServerClient(), atomNumber).send();
                // A null reply also ends the loop.
                if (reply == null) break;
                atomFactory.createAtom(reply.atomName);
                atomNumber++;
                deleteRepliesThrough(reply);
            }
        }
        catch (ErrorReplyException ignore)
        {
            // This is expected
        }
    }
}
