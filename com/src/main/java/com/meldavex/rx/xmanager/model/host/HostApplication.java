/*
 * Bean for a named host application and the command that runs it, with both values as bound
 * properties that start as empty strings and with value equality over both.
 */
package com.meldavex.rx.xmanager.model.host;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;

import org.jetbrains.annotations.Nullable;

public class HostApplication
    extends AbstractBean {

  public static final Property<HostApplication,String>
      NAME = Property.get(HostApplication.class, String.class, "name");

  public static final Property<HostApplication,String>
      COMMAND = Property.get(HostApplication.class, String.class, "command");

  private String name = "";

  private String command = "";

  public final String getName() {
    return name;
  }

  public final void setName(String name) {
    if (!equals(this.name, name)) {
      String temp = this.name;
      this.name = name;
      firePropertyChange(NAME, temp, this.name);
    }
  }

  public final String getCommand() {
    return command;
  }

  /**
   * Fires COMMAND only when the new value differs, using the null-tolerant equals from
   * AbstractBean.
   */
  public final void setCommand(String command) {
    if (!equals(this.command, command)) {
      String temp = this.command;
      this.command = command;
      firePropertyChange(COMMAND, temp, this.command);
    }
  }

  /**
   * Two applications are equal only when they are the exact same class and have matching name and
   * command; null fields are handled and match only null.
   */
  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    HostApplication that = (HostApplication) o;

    if (command != null ? !command.equals(that.command) : that.command != null) {
      return false;
    }
    if (name != null ? !name.equals(that.name) : that.name != null) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Hashes name then command with the multiplier 31, counting null as 0, so it agrees with
    // equals; because both fields can change, an instance's hash changes after a setter call.
    int result = name != null ? name.hashCode() : 0;
    result = 31 * result + (command != null ? command.hashCode() : 0);
    return result;
  }
}
