/*
 * Turns the join command's argument array into an immutable value holding credentials, a force
 * flag, the required domain address, an optional node listening address and an optional
 * alternate-address list. parse walks the array once, taking option values through getArgValue and
 * filling positionals in order, then hands everything to create, which rejects a missing domain
 * address before calling the constructor. Every failure is an InvalidArgumentsException carrying
 * the usage string from getUsage.
 */
package com.meldavex.rx.service.command;

import com.meldavex.rx.messages.commandline.CommandLineMissingParameterError;
import com.meldavex.rx.messages.commandline.CommandLineParameterInvalidError;
import com.meldavex.rx.messages.commandline.CommandLineUnknownOptionError;
import com.meldavex.rx.messages.commandline.NoDomainAddressParameterError;
import com.meldavex.rx.service.InvalidArgumentsException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class JoinArgs {
  private final String user;
  private final String password;
  private final boolean force;
  @NotNull
  private final String domainAddress;
  private final String nodeAddress;
  private final String alternateAddresses;

  public static String getUsage() {
    return "join [-u <user>] [-p <password>] [-f] [-a <alternate-addr>[,...]] <domain addr> [<node listening addr>] [-v <version>]";
  }

  /**
   * Short option forms are matched case-sensitively and long forms case-insensitively, so
   * "--FORCE" is accepted but "-F" is reported as an unknown option. For example, {"-f", "dom",
   * "node"} yields force true, domain address "dom" and node address "node".
   */
  public static JoinArgs parse(String[] args) throws InvalidArgumentsException {
    String user = null;
    String password = null;
    boolean force = false;
    String alternateAddresses = null;
    String domainAddress = null;
    String nodeAddress = null;
    for (int i = 0; i < args.length; ++i) {
      if (args[i].equals("-u") || args[i].equalsIgnoreCase("--user")) {
        // The pre-increment makes the loop skip the consumed value, so "-u admin" uses two slots
        // of the array.
        user = getArgValue(args, ++i);
      }
      else if (args[i].equals("-p") || args[i].equalsIgnoreCase("--password")) {
        password = getArgValue(args, ++i);
      }
      else if (args[i].equals("-f") || args[i].equalsIgnoreCase("--force")) {
        force = true;
      }
      else if (args[i].equals("-a") || args[i].equalsIgnoreCase("--alternate")) {
        alternateAddresses = getArgValue(args, ++i);
      }
      else if (args[i].charAt(0) == '-') {
        throw new InvalidArgumentsException(new CommandLineUnknownOptionError(args[i]), JoinArgs.getUsage());
      }
      else {
        // Positionals fill the domain address first, then the node address, and a third positional
        // is rejected as an invalid parameter.
        if (nodeAddress != null) {
          throw new InvalidArgumentsException(new CommandLineParameterInvalidError(args[i]), JoinArgs.getUsage());
        }
        if (domainAddress != null) {
          nodeAddress = args[i];
        }
        else {
          domainAddress = args[i];
        }
      }
    }

    return create(user, password, force, domainAddress, nodeAddress, alternateAddresses);
  }

  public static JoinArgs create(String user, String password, boolean force, @Nullable String domainAddress, String nodeAddress, String alternateAddresses) throws InvalidArgumentsException {
    if (domainAddress == null) {
      throw new InvalidArgumentsException(new NoDomainAddressParameterError(), JoinArgs.getUsage());
    }

    return new JoinArgs(user, password, force, domainAddress, nodeAddress, alternateAddresses);
  }

  /**
   * Fails when the option is the last argument or the next argument starts with '-', so an option
   * value can never begin with a dash. The error names the option itself, found at index - 1.
   */
  private static String getArgValue(String[] args, int index) throws InvalidArgumentsException {
    if (index >= args.length || args[index].charAt(0) == '-') {
      throw new InvalidArgumentsException(new CommandLineMissingParameterError(args[index - 1]), getUsage());
    }
    return args[index];
  }

  JoinArgs(String user, String password, boolean force, @NotNull String domainAddress, String nodeAddress, String alternateAddresses) {
    this.user = user;
    this.password = password;
    this.force = force;
    this.domainAddress = domainAddress;
    this.nodeAddress = nodeAddress;
    this.alternateAddresses = alternateAddresses;
  }

  public String getUser() {
    return user;
  }

  public String getPassword() {
    return password;
  }

  public boolean isForce() {
    return force;
  }

  @NotNull
  public String getDomainAddress() {
    return domainAddress;
  }

  public String getNodeAddress() {
    return nodeAddress;
  }

  public String getAlternateAddresses() {
    return alternateAddresses;
  }
}
