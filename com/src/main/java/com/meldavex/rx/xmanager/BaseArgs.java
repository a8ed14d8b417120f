package com.meldavex.rx.xmanager;

import com.meldavex.rx.launcher.CommandLineSwitch;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.commandline.CommandLineMissingParameterError;
import com.meldavex.rx.messages.commandline.CommandLineUnknownOptionError;

import java.util.Arrays;
import java.util.Iterator;

public abstract class BaseArgs
{
    protected static final String OPTION_HELP1 = "?";
    protected static final String OPTION_HELP2 = "help";

    private static final String OPTION_NO_SPLASH = CommandLineSwitch.NO_SPLASH.getName();

    private boolean noSplash;

    public final boolean isNoSplash()
    {
        return noSplash;
    }

    /**
     * Arguments are read left to right. Switch handlers share the iterator and may consume the
     * values that follow, so those values are never seen as separate arguments. Any unrecognized
     * argument fails the whole parse, reported with its original text. An empty array parses
     * cleanly.
     */
    protected final void processArguments(String[] args) throws RXException {

        Iterator<String> iterator = Arrays.asList(args).iterator();
        while(iterator.hasNext())
        {
            String arg = iterator.next();
            if (CommandLineSwitch.isFormattedAsSwitch(arg))
            {
                String name = CommandLineSwitch.getSwitchName(arg);
                boolean recognized = processSwitch(name, iterator);
                if (!recognized) {
                    throw new RXException(new CommandLineUnknownOptionError(arg));
                }
            }
            else
            {
                boolean recognized = processArgument(arg);
                if (!recognized) {
                    throw new RXException(new CommandLineUnknownOptionError(arg));
                }
            }
        }

        // Runs after every argument is read, so dependency checks see the complete set.
        validateArgDependencies();
    }

    protected void validateArgDependencies() throws RXException {
    }

    /**
     * Process a command line switch.
     * @param name The name of the command.
     * @param args All args, for potential parsing of more arguments.
     * @return True if the switch was processed; false if the switch was not recognized.
     * @throws RXException
     */
    protected boolean processSwitch(String name, Iterator<String> args) throws RXException
    {
        // Subclasses chain here for names they do not handle; this level knows only no-splash.
        if (name.equals(OPTION_NO_SPLASH)) {
            noSplash = true;
            return true;
        }
        return false;
    }

    /**
     * Process a command line option that is not formatted as a switch.
     * @param arg The option.
     * @return True if the option was processed; false if the option was not recognized.
     * @throws RXException
     */
    protected boolean processArgument(String arg) throws RXException
    {
        return false;
    }

    /**
     * Consumes the next argument for the given switch.
     * @param name  Name of the command.
     * @param args  All args, from which we will consume the next argument.
     * @return The value for the argument.
     * @throws RXException if there is no argument or if the argument is empty or formatted as a switch.
     */
    protected String parseArgument(String name, Iterator<String> args) throws RXException
    {
        if (args.hasNext())
        {
            String value = args.next();
            // The value is already consumed when it is rejected. An empty string or a switch-like
            // value counts as missing.
            if (value.isEmpty()  || CommandLineSwitch.isFormattedAsSwitch(value) )
            {
                // This is really the next switch, not its arg
                throw new RXException(new CommandLineMissingParameterError(name));
            }
            return value;
        }
        throw new RXException(new CommandLineMissingParameterError(name));
    }
}
