/*
 * Observable, ordered list of CommandSettings entries. The copying constructor builds its own
 * copies of the entries, and equality and hash code depend only on the list.
 */
package com.meldavex.rx.xmanager.model.client;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.list.MutableArrayList;
import com.meldavex.rx.bind.model.list.MutableIdentityArrayList;
import com.meldavex.rx.bind.model.list.MutableList;

import java.util.List;

/*
 * Support multiple commands to be executed.
 */
public class CommandList extends AbstractBean {

	public final static Property<CommandList, MutableList<CommandSettings>> COMMANDS = Property.get(CommandList.class, MutableList.class, "commands");

	private final MutableArrayList<CommandSettings> commands = new MutableIdentityArrayList<>("CommandList.commands");
	
	public CommandList() {
	}
	/**
	 * Each entry goes through the CommandSettings copy constructor, so later edits to the source
	 * entries do not reach this list.
	 */
	public CommandList(List<CommandSettings> commands) {
		for(CommandSettings command:commands) {
			this.commands.add(new CommandSettings(command));
		}
	}

	public final MutableList<CommandSettings> getCommands() {
		return commands;
	}

	/**
	 * Single-command view: returns the last entry's command, or null when the list is empty.
	 */
	@Deprecated
	public String getCommand() {
		if(commands.isEmpty()) return null;
		return commands.get(commands.size()-1).getCommand();
	}

	@Deprecated
	public void setCommand(String command) {
		// Writes to the last entry only, so the list must hold at least one entry.
		commands.get(commands.size()-1).setCommand(command);
	}

	@Override
	public boolean equals(Object o) {
		if(this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		CommandList that = (CommandList)o;

		return commands != null ? commands.equals(that.commands) : that.commands == null;

	}

	@Override
	public int hashCode() {
		return commands != null ? commands.hashCode() : 0;
	}
}
