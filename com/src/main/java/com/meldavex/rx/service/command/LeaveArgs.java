/*
 * Turns the leave command's argument array into an immutable value holding credentials, a force
 * flag, the required domain address and an optional node listening address. parse reads options
 * and positionals in one pass, using getArgValue for option values, and create rejects a missing
 * domain address; every failure is an InvalidArgumentsException carrying the usage string.
 */
package com.meldavex.rx.service.command;

import com.meldavex.rx.messages.commandline.CommandLineMissingParameterError;
import com.meldavex.rx.messages.commandline.CommandLineParameterInvalidError;
import com.meldavex.rx.messages.commandline.CommandLineUnknownOptionError;
import com.meldavex.rx.messages.commandline.NoDomainAddressParameterError;
import com.meldavex.rx.service.InvalidArgumentsException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LeaveArgs {
  private final String user;
  private final String password;
  private final boolean force;
  @NotNull
  private final String domainAddress;
  private final String nodeAddress;

  public static String getUsage() {
    return "leave [-u <user>] [-p <password>] [-f] <domain address> [<node listening address>] [-v <version>]";
  }

  /**
   * Short forms match exactly while long forms ignore case, and there is no -a option, so it is
   * reported as unknown. For {"-u", "admin", "dom"}, user is "admin" and the domain address is
   * "dom".
   */
  public static LeaveArgs parse(String[] args) throws InvalidArgumentsException {
    String user = null;
    String password = null;
    boolean force = false;
    String domainAddress = null;
    String nodeAddress = null;
    for (int i = 0; i < args.length; ++i) {
      if (args[i].equals("-u") || args[i].equalsIgnoreCase("--user")) {
        user = getArgValue(args, ++i);
      }
      else if (args[i].equals("-p") || args[i].equalsIgnoreCase("--password")) {
        // The pre-increment consumes the value slot, so the loop resumes after it.
        password = getArgValue(args, ++i);
      }
      else if (args[i].equals("-f") || args[i].equalsIgnoreCase("--force")) {
        force = true;
      }
      else if (args[i].charAt(0) == '-') {
        throw new InvalidArgumentsException(new CommandLineUnknownOptionError(args[i]), LeaveArgs.getUsage());
      }
      else {
        // The first positional is the domain address, the second the node address, and any third
        // is rejected as an invalid parameter.
        if (nodeAddress != null) {
          throw new InvalidArgumentsException(new CommandLineParameterInvalidError(args[i]), LeaveArgs.getUsage());
        }
        if (domainAddress != null) {
          nodeAddress = args[i];
        }
        else {
          domainAddress = args[i];
        }
      }
    }

    return create(user, password, force, domainAddress, nodeAddress);
  }

  public static LeaveArgs create(String user, String password, boolean force, @Nullable String domainAddress, String nodeAddress) throws InvalidArgumentsException {
    if (domainAddress == null) {
      throw new InvalidArgumentsException(new NoDomainAddressParameterError(), LeaveArgs.getUsage());
    }

    return new LeaveArgs(user, password, force, domainAddress, nodeAddress);
  }

  /**
   * Rejects an option at the end of the array or one followed by a dash-prefixed argument, naming
   * the option itself from index - 1.
   */
  private static String getArgValue(String[] args, int index) throws InvalidArgumentsException {
    if (index >= args.length || args[index].charAt(0) == '-') {
      throw new InvalidArgumentsException(new CommandLineMissingParameterError(args[index - 1]), getUsage());
    }
    return args[index];
  }

  LeaveArgs(String user, String password, boolean force, @NotNull String domainAddress, String nodeAddress) {
    this.user = user;
    this.password = password;
    this.force = force;
    this.domainAddress = domainAddress;
    this.nodeAddress = nodeAddress;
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
}
