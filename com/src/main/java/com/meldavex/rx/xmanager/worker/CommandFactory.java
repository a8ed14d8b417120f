/*
 * Builds one shell command line for a host type from a list of prompt responses. When the factory
 * is created with xauth set, an xauth command is placed first. create either uses only the last
 * response or joins all the trimmed responses with separators that depend on how the previous text
 * ends.
 */
package com.meldavex.rx.xmanager.worker;

import com.meldavex.rx.identifiable.definition.AppCommandsElement;
import com.meldavex.rx.identifiable.definition.HostTypeElement;
import com.meldavex.rx.identifiable.definition.ShellPromptElement;
import com.meldavex.rx.service.node.xconnector.client.Command;

import java.util.List;

public class CommandFactory {
    private final HostTypeElement hostType;
    private final boolean xauth;

    /* package */ CommandFactory(HostTypeElement hostType, boolean xauth) {
        this.hostType = hostType;
        this.xauth = xauth;
    }

    public HostTypeElement getHostType() {
        return hostType;
    }

    public Command create(AppCommandsElement commandList) {
        StringBuilder command = new StringBuilder();

        List<ShellPromptElement> commands = commandList.getCommands();
        // An empty list yields a Command with an empty string, with no xauth prefix even when
        // xauth is set.
        if (commands.size() > 0) {
            if (xauth) {
                // The list's own xauth command takes priority over the host type's. If both are
                // null, no prefix is written. For example, "xauth add x" becomes "xauth add x; "
                // ahead of the commands.
                String xauthCommand = commandList.getXauthCommand();
                if (xauthCommand == null) {
                    xauthCommand = hostType.getXauthCommand();
                }
                if (xauthCommand != null) {
                    command.append(xauthCommand);
                    command.append("; ");
                }
            }
            if (commandList.isSingleCommand()) {
                // In single-command mode only the last response is used, and it is not trimmed.
                command.append(commands.get(commands.size() - 1).getResponse());
            } else {
                for (ShellPromptElement shellPromptElement : commands) {
                    // No separator goes before the first element. This compares by identity.
                    // Nor does one go while nothing has been written yet: "" then "b" gives "b".
                    if (shellPromptElement != commands.get(0) && command.length() > 0) {
                        // If the text so far ends in '&' or ';', only a space is added. For
                        // example, "a &" followed by "b" gives "a & b", while "a" followed by "b"
                        // gives "a ; b".
                        if (command.charAt(command.length() - 1) == '&' || command.charAt(command.length() - 1) == ';') {
                            command.append(' ');
                        } else {
                            command.append(" ; ");
                        }
                    }
                    command.append(shellPromptElement.getResponse().trim());
                }
            }
        }
        return new Command(command.toString());
    }
}
