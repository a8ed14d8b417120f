/*
 * Holds a snapshot of one node's status on top of the id that StatusBean keeps: its location,
 * definition id, OS info, process id, state, load and memory figures, plus the ids of its client
 * connectors and sessions. The constructor sets only the id, and setters fill in the scalar values
 * later. The two id lists are created once and changed by callers through their getters. equals
 * and hashCode combine every field with StatusBean's result, so any change to a list or field
 * changes both.
 */
package com.meldavex.rx.identifiable.status;

import com.meldavex.rx.service.node.location.NodeLocation;
import com.meldavex.rx.xadmin.model.NodeState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * Exposes the current status of a node
 */
public class NodeStatusBean extends StatusBean {

  private NodeLocation location;

  private UUID nodeDefinitionId;

  /**
   * Created once and never replaced, so callers add and remove ids through getClientConnectorIds.
   * The synchronizedList wrapper locks each single list operation, but iterating still needs a
   * lock on the list itself.
   */
  private final List<UUID> clientConnectorIds = Collections.synchronizedList(new ArrayList<UUID>());

  /**
   * Follows the same rule as clientConnectorIds: a fixed, synchronized list that callers fill
   * through getSessionIds.
   */
  private final List<UUID> sessionIds = Collections.synchronizedList(new ArrayList<UUID>());

  private String osInfo;

  private int processID;

  private NodeState state;

  private int load;

  private long memoryUsage;
  /**
   * Set separately from memoryUsage; nothing here derives the percentage from the byte count.
   */
  private int memoryUsagePct;

  /**
   * Only the id is set here, and every other field keeps its Java default (null or 0) until a
   * setter runs.
   */
  public NodeStatusBean(UUID id) {
    setId(id);
  }

  public NodeLocation getLocation() {
    return location;
  }

  public void setLocation(NodeLocation location) {
    this.location = location;
  }

  public UUID getNodeDefinitionId() {
    return nodeDefinitionId;
  }

  public void setNodeDefinitionId(UUID nodeDefinitionId) {
    this.nodeDefinitionId = nodeDefinitionId;
  }

  /**
   * Returns the live list, not a copy, so a caller's changes are exactly what equals and hashCode
   * later see.
   */
  public List<UUID> getClientConnectorIds() {
    return clientConnectorIds;
  }

  public List<UUID> getSessionIds() {
    return sessionIds;
  }

  public String getOSInfo() {
    return osInfo;
  }

  public void setOsInfo(String osInfo) {
    this.osInfo = osInfo;
  }

  public int getProcessID() {
    return processID;
  }

  public void setProcessID(int processID) {
    this.processID = processID;
  }

  public NodeState getState() {
    return state;
  }

  public void setState(NodeState state) {
    this.state = state;
  }

  public int getLoad() {
    return load;
  }

  public void setLoad(int load) {
    this.load = load;
  }

  public Long getMemoryUsage() {
    return memoryUsage;
  }

  /**
   * The argument is unboxed into the primitive field, so passing null throws NullPointerException.
   */
  public void setMemoryUsage(Long byteCount) {
    this.memoryUsage = byteCount;
  }

  public int getMemoryUsagePct() {
    return memoryUsagePct;
  }

  public void setMemoryUsagePct(int pct) {
    memoryUsagePct = pct;
  }

  @SuppressWarnings({ "SimplifiableIfStatement" })
  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    NodeStatusBean that = (NodeStatusBean) o;

    // state is compared with == while the other references use a null-aware equals; memoryUsage is
    // a primitive long, so == compares values.
    return load == that.load && memoryUsage == that.memoryUsage
            && memoryUsagePct == that.memoryUsagePct && processID == that.processID
            && !(clientConnectorIds != null ? !clientConnectorIds.equals(that.clientConnectorIds)
                    : that.clientConnectorIds != null)
            && !(location != null ? !location.equals(that.location) : that.location != null)
            && !(nodeDefinitionId != null ? !nodeDefinitionId.equals(that.nodeDefinitionId)
                    : that.nodeDefinitionId != null)
            && !(osInfo != null ? !osInfo.equals(that.osInfo) : that.osInfo != null)
            && !(sessionIds != null ? !sessionIds.equals(that.sessionIds)
                    : that.sessionIds != null)
            && state == that.state;

  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (location != null ? location.hashCode() : 0);
    result = 31 * result + (nodeDefinitionId != null ? nodeDefinitionId.hashCode() : 0);
    result = 31 * result + (clientConnectorIds != null ? clientConnectorIds.hashCode() : 0);
    result = 31 * result + (sessionIds != null ? sessionIds.hashCode() : 0);
    result = 31 * result + (osInfo != null ? osInfo.hashCode() : 0);
    result = 31 * result + processID;
    result = 31 * result + (state != null ? state.hashCode() : 0);
    result = 31 * result + load;
    // Folds the 64-bit memoryUsage into an int by XOR of its high and low halves, the same mixing
    // Long.hashCode uses.
    result = 31 * result + (int) (memoryUsage ^ (memoryUsage >>> 32));
    result = 31 * result + memoryUsagePct;
    return result;
  }
}
