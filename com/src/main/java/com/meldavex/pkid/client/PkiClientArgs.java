/*
 * Splits the top-level command line into a command word and the arguments that follow it, and
 * prints the combined usage text drawn from each command's own argument class. PkiClient.execute
 * calls parse first and, when parsing fails, calls printUsages.
 */
package com.meldavex.pkid.client;

import java.io.PrintStream;
import java.util.Arrays;

class PkiClientArgs {

    public static String[] getUsages() {
        String[] usages = {
            PkiClient.VALIDATE_COMMAND + " " + ValidateCertArgs.getUsage(),
            PkiClient.PING_COMMAND + " " + PingArgs.getUsage(),
            PkiClient.GETPUBLICKEY_COMMAND + " " + GetPublicKeyArgs.getUsage(),
            PkiClient.GETTRUSTANCHORS_COMMAND + " " + GetTrustAnchorsArgs.getUsage()
        };

        return usages;
    }

    /**
     * Prints one line per command. The first line starts with "Usage: " and later lines start with
     * seven spaces so the commands line up beneath it. A null javaCommandLine drops the launcher
     * prefix and its trailing space.
     */
    public static void printUsages(String javaCommandLine, PrintStream out) {
        String[] usages = getUsages();
        for (int i = 0; i < usages.length; i++) {
            if (i == 0) {
                out.print("Usage: ");
            }
            else {
                out.print("       ");
            }

            if (javaCommandLine != null) {
                out.print(javaCommandLine);
                out.print(" ");
            }

            out.println(usages[i]);
        }
    }


    public static PkiClientArgs parse(String[] args) throws InvalidArgumentsException {

        if (args.length == 0 || args[0].length() == 0) {
            throw new InvalidArgumentsException("No command specified");
        }

        // For {"ping", "-s", "h"} this yields command "ping" and commandArgs {"-s", "h"}; a lone
        // command word gives an empty, non-null array.
        String[] commandArgs = new String[args.length - 1];
        System.arraycopy(args, 1, commandArgs, 0, commandArgs.length);
        return create(args[0], commandArgs);
    }


    public static PkiClientArgs create(String command, String[] commandArgs)
        throws InvalidArgumentsException {

        // The check is repeated here because create can be called directly, without going through
        // parse's check.
        if (command == null || command.length() == 0) {
            throw new InvalidArgumentsException("No command specified");
        }

        return new PkiClientArgs(command, commandArgs);
    }


    public PkiClientArgs(String command, String[] commandArgs) {
        this.command = command;
        if (commandArgs == null) {
            this.commandArgs = null;
        }
        else {
            // Arrays.copyOf makes a new array, so later changes to the caller's array do not reach
            // this object.
            this.commandArgs = Arrays.copyOf(commandArgs, commandArgs.length);
        }
    }


    public String getCommand() {
        return this.command;
    }


    public String[] getCommandArgs() {
        return this.commandArgs;
    }


    private final String command;
    private final String[] commandArgs;
}
