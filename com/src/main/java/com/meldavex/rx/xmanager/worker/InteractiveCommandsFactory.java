/*
 * Builds the ordered list of prompt and response pairs that drive an interactive shell session:
 * login prompts first, then an optional xauth command, then application commands. The login
 * settings come from the shell configuration, falling back to the host type when it has none. A
 * prompt written as "%prompt%" in any letter case is replaced by the login's command prompt.
 */
package com.meldavex.rx.xmanager.worker;

import com.meldavex.rx.identifiable.definition.AppCommandsElement;
import com.meldavex.rx.identifiable.definition.HostTypeElement;
import com.meldavex.rx.identifiable.definition.ShellConfigElement;
import com.meldavex.rx.identifiable.definition.ShellLoginElement;
import com.meldavex.rx.identifiable.definition.ShellPromptElement;
import com.meldavex.rx.service.node.xconnector.client.InteractiveCommand;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class InteractiveCommandsFactory {
  private final HostTypeElement hostType;
  /**
   * When true, create adds an xauth step after the login prompts.
   */
  private final boolean xauth;

  InteractiveCommandsFactory(HostTypeElement hostType, boolean xauth) {
    this.hostType = hostType;
    this.xauth = xauth;
  }

  /**
   * Uses the same login fallback as create, so the timeout matches the prompts actually used.
   */
  public int getPromptTimeout(ShellConfigElement shellConfig) {
    return getShellLoginElement(shellConfig).getPromptTimeout();
  }

  public List<InteractiveCommand> create(ShellConfigElement shellConfig, AppCommandsElement appCommands) {
    ShellLoginElement shellLogin = getShellLoginElement(shellConfig);
    String commandPrompt = shellLogin.getCommandPrompt();
    List<InteractiveCommand> commands = new ArrayList<InteractiveCommand>();
    for (ShellPromptElement cs : shellLogin.getLoginPrompts()) {
      commands.add(createInteractiveCommand(cs, commandPrompt));
    }
    // The application's xauth command takes priority over the host type's. If both are null, no
    // xauth step is added.
    if (xauth) {
      String xauthCommand = appCommands.getXauthCommand();
      if (xauthCommand == null)
        xauthCommand = hostType.getXauthCommand();
      if (xauthCommand != null)
        commands.add(new InteractiveCommand(commandPrompt, xauthCommand));
    }
    // In single-command mode only the last command's response is sent at the command prompt. For
    // example, with three commands the third's response is used, and with none an empty response
    // is sent.
    if (appCommands.isSingleCommand()) {
    	int count = appCommands.getCommands().size();
    	if (count > 0) {
    		commands.add(new InteractiveCommand(commandPrompt, appCommands.getCommands().get(count-1).getResponse()));
    	}
    	else {
    		commands.add(new InteractiveCommand(commandPrompt, ""));
    	}
    }
    else {
	    for (ShellPromptElement cs : appCommands.getCommands()) {
	      commands.add(createInteractiveCommand(cs, commandPrompt));
	    }
    }
    return commands;
  }

  /**
   * Returns the shell configuration's login, or the host type's login prompts when that is null.
   */
  private ShellLoginElement getShellLoginElement(ShellConfigElement shellConfig) {
    ShellLoginElement shellLogin = shellConfig.getShellLogin();
    if (shellLogin == null)
      shellLogin = hostType.getLoginPrompts();
    return shellLogin;
  }

  /**
   * The optional flag is carried over here, unlike the xauth and single-command steps built in
   * create.
   */
  private static InteractiveCommand createInteractiveCommand(ShellPromptElement command, String commandPrompt) {
    String prompt = command.getPrompt();
    if (prompt.toLowerCase(Locale.ENGLISH).equals("%prompt%"))
      prompt = commandPrompt;
    return new InteractiveCommand(prompt, command.getResponse(), command.isOptional());
  }
}
