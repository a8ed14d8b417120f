/*
 * Holds the status of one server: where it runs, references to its user, node and session
 * definitions, whether compression is on, its latest ServerMetrics and optional headless
 * statistics. Fields are set one at a time through setters, and equals and hashCode combine every
 * field with StatusBean's result. ServerMetrics is immutable, so a caller updates the metrics by
 * calling one of the add or set methods on getMetrics() and storing the returned instance with
 * setMetrics.
 */
package com.meldavex.rx.identifiable.status;

import com.meldavex.rx.identifiable.definition.DefinitionRefElement;
import com.meldavex.rx.service.node.location.NodeLocation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Model the server status
 */
public class ServerStatusBean extends StatusBean {

  private NodeLocation location;

  private DefinitionRefElement user;

  private DefinitionRefElement node;

  private DefinitionRefElement session;

  private boolean compressionEnabled;

  /**
   * Starts as an empty ServerMetrics, so it is non-null from construction. equals and hashCode use
   * it without a null check, so setMetrics must never be given null.
   */
  @NotNull
  private ServerMetrics metrics = new ServerMetrics();

  /**
   * Stays null until statistics are supplied; equals and hashCode treat null as a distinct value.
   */
  @Nullable
  private HeadlessStatistics headlessStats = null;

  public NodeLocation getLocation() {
    return location;
  }

  public void setLocation(NodeLocation location) {
    this.location = location;
  }

  public DefinitionRefElement getUser() {
    return user;
  }

  public void setUser(DefinitionRefElement aNamedReference) {
    user = aNamedReference;
  }

  public DefinitionRefElement getNode() {
    return node;
  }

  public void setNode(DefinitionRefElement location) {
    this.node = location;
  }

  public DefinitionRefElement getSession() {
    return session;
  }

  public void setSession(DefinitionRefElement session) {
    this.session = session;
  }

  public boolean isCompressionEnabled() {
    return compressionEnabled;
  }

  public void setCompressionEnabled(boolean compressionEnabled) {
    this.compressionEnabled = compressionEnabled;
  }

  @NotNull
  public ServerMetrics getMetrics() {
    return metrics;
  }

  public void setMetrics(@NotNull ServerMetrics metrics) {
    this.metrics = metrics;
  }

  @Nullable
  public HeadlessStatistics getHeadlessStats() {
    return headlessStats;
  }

  public void setHeadlessStats(@Nullable HeadlessStatistics headlessStats) {
    this.headlessStats = headlessStats;
  }

  @SuppressWarnings({ "SimplifiableIfStatement" })
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    ServerStatusBean that = (ServerStatusBean) o;

    // metrics is compared directly because it is kept non-null, while every other reference goes
    // through a null-aware check.
    return compressionEnabled == that.compressionEnabled && metrics.equals(that.metrics)
            && !(headlessStats != null ? !headlessStats.equals(that.headlessStats)
                : that.headlessStats != null)
            && !(location != null ? !location.equals(that.location) : that.location != null)
            && !(node != null ? !node.equals(that.node) : that.node != null)
            && !(session != null ? !session.equals(that.session) : that.session != null)
            && !(user != null ? !user.equals(that.user) : that.user != null);

  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (location != null ? location.hashCode() : 0);
    result = 31 * result + (user != null ? user.hashCode() : 0);
    result = 31 * result + (node != null ? node.hashCode() : 0);
    result = 31 * result + (session != null ? session.hashCode() : 0);
    result = 31 * result + (compressionEnabled ? 1 : 0);
    result = 31 * result + metrics.hashCode();
    result = 31 * result + (headlessStats != null ? headlessStats.hashCode() : 0);
    return result;
  }
}
