/*
 * Parses the switches for start-up behaviour, and the switches that name what to start, into flags
 * and an ordered list of StartDefinition entries. processSwitch tries its own switch names first
 * and passes unknown ones to the base parser. Switches that name something to start consume the
 * following argument through parseArgument.
 */
package com.meldavex.rx.xmanager;

import com.meldavex.rx.launcher.CommandLineSwitch;
import com.meldavex.rx.messages.RXException;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Base class for processing command line arguments common to the launcher and domain handling.
 * <p>
 * This class processes the startup settings and the list of sessions, clients, XDMCP connections and launch
 * groups to start.  User, password, and domain settings are not handled here.
 */
public abstract class BaseXManagerArgs extends BaseArgs
{
    /**
     * Flag switches take no value; each one sets a boolean when it is seen.
     */
    private static final String OPTION_MINIMIZE = CommandLineSwitch.MINIMIZE.getName();
    private static final String OPTION_TRAY_ONLY = CommandLineSwitch.TRAY_ONLY.getName();
    private static final String OPTION_NO_UI = CommandLineSwitch.NO_UI.getName();
    private static final String OPTION_NO_MIGRATE = CommandLineSwitch.NO_MIGRATE.getName();
    private static final String OPTION_EXECUTE_ONLY = CommandLineSwitch.EXECUTE_ONLY.getName();

    /**
     * Protected so subclasses can match the same start-item switch names.
     */
    protected static final String OPTION_CLIENT = CommandLineSwitch.CLIENT.getName();
    protected static final String OPTION_SESSION = CommandLineSwitch.SESSION.getName();
    protected static final String OPTION_XDMCP = CommandLineSwitch.XDMCP.getName();
    protected static final String OPTION_LAUNCH_GROUP = CommandLineSwitch.LAUNCH_GROUP.getName();

    private boolean minimize;
    private boolean trayOnly;
    private boolean noUI;
    private boolean noMigrate;
    private boolean executeOnly;

    /**
     * Returns the live list itself, so changes made by the caller affect this object's state.
     */
    public List<StartDefinition> getStartList() {
        return startList;
    }

    public enum StartDefinitionType {
        SESSION,
        CLIENT,
        XDMCP,
        LAUNCH_GROUP;
    }

    /**
     * One item to start: its kind, the name given on the command line, and an owner that is null
     * until setOwner is called.
     */
    public static class StartDefinition {
        private final StartDefinitionType startDefinitionType;
        private final String name;
        private String owner;

        protected StartDefinition(StartDefinitionType startDefinitionType, String name) {
            this.startDefinitionType = startDefinitionType;
            this.name = name;
        }

        public StartDefinitionType getStartDefinitionType() {
            return startDefinitionType;
        }

        public String getName() {
            return name;
        }

        public String getOwner() {
            return owner;
        }

        public void setOwner(String owner) {
            this.owner = owner;
        }
    }

    /**
     * Filled in command-line order with duplicates kept; for example, a session switch with value
     * foo followed by a client switch with value bar gives SESSION foo, then CLIENT bar.
     */
    protected final List<StartDefinition> startList = new LinkedList<StartDefinition>();

    @Override
    protected boolean processSwitch(String name, Iterator<String> args) throws RXException {
        if (name.equals(OPTION_MINIMIZE)) {
            minimize = true;
        }
        else if (name.equals(OPTION_TRAY_ONLY)) {
            trayOnly = true;
        }
        else if (name.equals(OPTION_NO_UI)) {
            noUI = true;
        }
        else if (name.equals(OPTION_NO_MIGRATE)) {
            noMigrate = true;
        }
        else if (name.equals(OPTION_EXECUTE_ONLY)) {
            executeOnly = true;
        }
        else if (name.equals(OPTION_CLIENT)) {
            startList.add(new StartDefinition(StartDefinitionType.CLIENT, parseArgument(name, args)));
        }
        else if (name.equals(OPTION_SESSION)) {
            startList.add(new StartDefinition(StartDefinitionType.SESSION, parseArgument(name, args)));
        }
        else if (name.equals(OPTION_XDMCP)) {
            startList.add(new StartDefinition(StartDefinitionType.XDMCP, parseArgument(name, args)));
        }
        else if (name.equals(OPTION_LAUNCH_GROUP)) {
            startList.add(new StartDefinition(StartDefinitionType.LAUNCH_GROUP, parseArgument(name, args)));
        }
        else {
            // Unmatched names go to the base class, which handles only the no-splash switch and
            // returns false for anything else.
            return super.processSwitch(name, args);
        }
        return true;
    }


    public final boolean isMinimize()
    {
        return minimize;
    }

    public final boolean isTrayOnly()
    {
        // Setting the no-UI switch implies tray-only mode even when the tray-only switch was not
        // given.
        return trayOnly || noUI;
    }

    public final boolean isNoUI()
    {
        return noUI;
    }

    public final boolean isNoMigrate()
    {
        return noMigrate;
    }

    /**
     * Not final, unlike the other getters, so subclasses can override it.
     */
    public boolean isExecuteOnly() {
        return executeOnly;
    }
}
