/*
 * Parses the XManager command line into import, delete, no-start and RWeb settings, and hands any
 * switch it does not recognise to the base parser. The delete switches build de-duplicated lists,
 * while aws, rweb and fips together decide RWeb mode and its FIPS flag. validateArgDependencies
 * rejects fips when neither aws nor rweb puts the run into RWeb mode. After an import has run,
 * commandLineImportDone clears the one-shot import settings.
 */
package com.meldavex.rx.xmanager;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.commandline.InvalidCommandParameterError;
import com.meldavex.rx.messages.commandline.XMgrCommandLineHelpError;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The command line arguments for XManager
 */
public class XManagerArgs extends BaseXManagerArgs
{
    private static final String OPTION_IMPORT = "import";
    private static final String OPTION_DEL_DUP_CLIENTS = "deldupclients";
    private static final String OPTION_DEL_DUP_SESSIONS = "deldupsessions";
    private static final String OPTION_DEL_CLIENT = "delclient";
    private static final String OPTION_DEL_SESSION = "delsession";
    private static final String OPTION_NO_START = "nostart";
    private static final String OPTION_AWS = "aws";
    private static final String OPTION_RWEB = "rweb";
    private static final String OPTION_FIPS = "fips";

    private String importFileOrURL;
    private boolean noStart;

    // RWeb mode has two different behaviors available within it.
    // 1) RWeb Edit Mode: awsSessionName is set.
    private String awsSessionName;
    // 2) RWeb User Mode: awsSessionName is not set, but rwebImport is.
    private String rwebImport;
    /**
     * Three states: null when no aws, rweb or fips switch was seen, FALSE once aws or rweb was
     * seen without fips, and TRUE once fips was seen. Order does not matter, so "-fips -aws s" and
     * "-aws s -fips" both end TRUE.
     */
    private Boolean rwebFips;

    /**
     * Stays null until the first delclient switch, so callers see null rather than an empty list
     * when the switch was never given.
     */
    private List<String> clientsToDelete;
    private List<String> sessionsToDelete;
    private boolean delDupClients;
    private boolean delDupSessions;

    /**
     * Create and initialize the XManagerArgs based on the supplied command line arguments
     *
     * @param args the command line arguments to parse
     * @return the XManagerArgs with the population from the command line arguments
     */
    public static XManagerArgs create(String... args) throws RXException
    {
        XManagerArgs ins = new XManagerArgs();
        ins.processArguments(args);
        return ins;
    }

    @Override
    protected boolean processSwitch(String name, Iterator<String> args) throws RXException
    {
        switch (name)
        {
            case "?":
            case "help":
                // A help switch ends parsing by throwing the help error instead of returning.
                throw new RXException(new XMgrCommandLineHelpError());

            case OPTION_IMPORT:
                importFileOrURL = parseArgument(name, args);
                break;
            case OPTION_DEL_CLIENT:
                clientsToDelete = addToDeleteList(parseArgument(name, args), clientsToDelete);
                break;
            case OPTION_DEL_SESSION:
                sessionsToDelete = addToDeleteList(parseArgument(name, args), sessionsToDelete);
                break;
            case OPTION_NO_START:
                noStart = true;
                break;
            case OPTION_DEL_DUP_CLIENTS:
                delDupClients = true;
                break;
            case OPTION_DEL_DUP_SESSIONS:
                delDupSessions = true;
                break;
            case OPTION_AWS:
                awsSessionName = parseArgument(name, args);
                // Fills in FALSE only when fips has not already set TRUE, so a fips switch earlier
                // on the line is kept.
                defaultRwebFips();
                break;
            case OPTION_RWEB:
                rwebImport = parseArgument(name, args);
                defaultRwebFips();
                break;
            case OPTION_FIPS:
                rwebFips = Boolean.TRUE;
                break;
            default:
                return super.processSwitch(name, args);
        }
        return true;
    }

    /**
     * Creates the list on first use even when the name is empty, so "-delclient ''" yields an
     * empty list. Empty names and repeats are dropped, so "-delclient a -delclient a -delclient b"
     * gives [a, b].
     */
    private List<String> addToDeleteList(String settingName, List<String> list)
    {
        if (list == null)
            list = new ArrayList<>();
        if (settingName != null && settingName.length() > 0 && !list.contains(settingName))
            list.add(settingName);

        return list;
    }

    private void defaultRwebFips()
    {
        if (rwebFips == null)
            rwebFips = Boolean.FALSE;
    }

    @Override
    protected void validateArgDependencies() throws RXException
    {
        super.validateArgDependencies();

        // Example: "-fips" alone sets rwebFips to TRUE with neither aws nor rweb, so the run is
        // not in RWeb mode and this throws, naming the fips option.
        if (rwebFips != null) // We only need to know this if we're in rWeb mode.
        {
            if (!isRWebMode())
                throw new RXException(new InvalidCommandParameterError(OPTION_FIPS));
        }
    }

    public String getImportFileOrURL()
    {
        return importFileOrURL;
    }

    /**
     * Clears the import source and both duplicate-delete flags; noStart and the delete lists keep
     * their values.
     */
    public void commandLineImportDone()
    {
        importFileOrURL = null;
        delDupClients = false;
        delDupSessions = false;
    }

    public boolean isDelDupClients()
    {
        return delDupClients;
    }

    public boolean isDelDupSessions()
    {
        return delDupSessions;
    }

    public boolean isNoStart()
    {
        return noStart;
    }

    public List<String> getClientsToDelete()
    {
        return clientsToDelete;
    }

    public List<String> getSessionsToDelete()
    {
        return sessionsToDelete;
    }

    public boolean isRWebMode()
    {
        return isRWebEditMode() || isRWebUserMode();
    }

    public boolean isRWebEditMode()
    {
        return awsSessionName != null;
    }

    public boolean isRWebUserMode()
    {
        // When both aws and rweb are given, aws wins and the run counts as edit mode, not user
        // mode.
        return awsSessionName == null && (rwebImport != null);
    }

    public String getAwsSessionName()
    {
        return awsSessionName;
    }

    public String getRwebImport()
    {
        return rwebImport;
    }

    public boolean getRWebFIPSMode()
    {
        // The && stops rwebFips from being unboxed outside RWeb mode, where it may be null. In
        // RWeb mode, the aws or rweb switch has already set it through defaultRwebFips.
        return isRWebMode() && rwebFips;
    }
}
