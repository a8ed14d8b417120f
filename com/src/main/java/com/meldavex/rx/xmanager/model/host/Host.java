/*
 * Bean that holds a host name and the host's canonical name, each a bound property. The name can
 * be set directly or taken from a client connector, session or node location, and a null location
 * gives a null name. Setting a different name first copies it into canonicalName, then for a
 * non-null name starts a background DNS lookup. The lookup posts its result to the foreground
 * executor, where it is applied only if the host still has the name that was looked up.
 */
package com.meldavex.rx.xmanager.model.host;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.task.BackgroundRunnable;
import com.meldavex.rx.bind.task.HiddenTask;
import com.meldavex.rx.bind.task.InfallibleForegroundRunnable;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.service.node.location.NodeLocation;
import com.meldavex.rx.service.node.xconnector.ClientConnectorLocation;
import com.meldavex.rx.service.node.xsession.SessionLocation;
import com.meldavex.rx.util.SkipPropertyCheck;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.jetbrains.annotations.Nullable;

public class Host extends AbstractBean {
  @SkipPropertyCheck(checkField = true, checkGetter = true, checkSetter = false)
  public static final Property<Host,String>
      NAME = Property.get(Host.class, String.class, "name");

  public static final Property<Host,String>
      CANONICAL_NAME = Property.get(Host.class, String.class, "canonicalName");

  private final TaskExecutors executors;
  private @Nullable String name;
  private String canonicalName;

  /**
   * The location overloads chain down to NodeLocation.getHost, and a null location at any level
   * gives null.
   */
  private static @Nullable String getName(@Nullable ClientConnectorLocation location) {
    if (location != null) {
      return getName(location.getNodeLocation());
    } else {
      return null;
    }
  }

  private static @Nullable String getName(@Nullable SessionLocation location) {
    if (location != null) {
      return getName(location.getNodeLocation());
    } else {
      return null;
    }
  }

  private static @Nullable String getName(@Nullable NodeLocation location) {
    if (location != null) {
      return location.getHost();
    } else {
      return null;
    }
  }

  public Host(TaskExecutors executors) {
    this.executors = executors;
  }

  public final @Nullable String getName() {
    return name;
  }

  public final void setName(@Nullable ClientConnectorLocation location) {
    setName(getName(location));
  }

  public final void setName(SessionLocation location) {
    setName(getName(location));
  }

  public final void setName(NodeLocation location) {
    setName(getName(location));
  }

  public final void setName(String name) {
    // Unchanged names return early, so no event is fired and no repeat lookup starts.
    if (!equals(this.name, name)) {
      String temp = this.name;
      this.name = name;
      firePropertyChange(NAME, temp, this.name);

      // The raw name serves as the canonical name until the lookup finishes; if the name cannot be
      // resolved, it stays this way.
      setCanonicalName(name);
      if (name != null) {
        executors.getBackgroundExecutor().execute(new LookupCanonicalName(executors, name));
      }
    }
  }

  public final String getCanonicalName() {
    return canonicalName;
  }

  public final void setCanonicalName(String canonicalName) {
    if (!equals(this.canonicalName, canonicalName)) {
      String temp = this.canonicalName;
      this.canonicalName = canonicalName;
      firePropertyChange(CANONICAL_NAME, temp, this.canonicalName);
    }
  }

  private class LookupCanonicalName extends BackgroundRunnable implements HiddenTask {
    private final String name;

    private LookupCanonicalName(TaskExecutors executors, String name) {
      super(executors);
      this.name = name;
    }

    @Override
    public void run() {
      try {
        InetAddress inetAddress = InetAddress.getByName(name);
        String canonicalName = inetAddress.getCanonicalHostName();
        // The result is handed to the foreground executor instead of being set here, so the
        // property change fires on that thread.
        executors.getForegroundExecutor().invokeLater(new SetCanonicalName(name, canonicalName));
      } catch (UnknownHostException ignored) {
      }
    }
  }

  private class SetCanonicalName extends InfallibleForegroundRunnable {
    private final String name;
    private final String canonicalName;

    private SetCanonicalName(String name, String canonicalName) {
      this.name = name;
      this.canonicalName = canonicalName;
    }

    @Override
    public void run() {
      // Drops stale results: if the name changes from "a" to "b" before the lookup for "a"
      // returns, the result for "a" is ignored.
      if (AbstractBean.equals(name, Host.this.getName())) {
        setCanonicalName(canonicalName);
      }
    }
  }
}
