/*
 * Identifiable model for one kind of host: it holds an id, a login command list, a list of host
 * applications and an xauth command. The two lists are created once with the object and never
 * replaced, and only the xauth command has a setter that fires a change event.
 */
package com.meldavex.rx.xmanager.model.host;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.list.MutableIdentityArrayList;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;
import com.meldavex.rx.xmanager.model.client.LoginCommandList;

import java.util.UUID;

public class HostType extends AbstractIdentifiableModel {
  /**
   * The list properties have no setters here, so changes arrive through the list objects
   * themselves.
   */
  public static final Property<HostType, LoginCommandList>
      LOGIN_COMMAND_LIST = Property.get(HostType.class, LoginCommandList.class, "loginCommandList");

  public static final Property<HostType, MutableList<HostApplication>>
      APPLICATIONS = Property.get(HostType.class, MutableList.class, "applications");

  public static final Property<HostType, String>
          XAUTH_COMMAND = Property.get(HostType.class, String.class, "xauthCommand");  

  public HostType(UUID id) {
    super(id);
  }

  private final LoginCommandList loginCommandList = new LoginCommandList();

  public final LoginCommandList getLoginCommandList() {
    return loginCommandList;
  }

  private final MutableList<HostApplication> applications =
      new MutableIdentityArrayList<>("HostType.applications");

  public final MutableList<HostApplication> getApplications() {
    return applications;
  }

  /**
   * Starts as null, unlike the empty-string defaults in HostApplication.
   */
  private String xauthCommand;

  public final String getXauthCommand() {
    return xauthCommand;
  }

  /**
   * Fires XAUTH_COMMAND only when the value actually changes.
   */
  public final void setXauthCommand(String xauthCommand) {
    if (!equals(this.xauthCommand, xauthCommand)) {
      String temp = this.xauthCommand;
      this.xauthCommand = xauthCommand;
      firePropertyChange(XAUTH_COMMAND, temp, this.xauthCommand);
    }
  }

}
