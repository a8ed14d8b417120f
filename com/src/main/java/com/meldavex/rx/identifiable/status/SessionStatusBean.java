/*
 * Holds the status of one session: its location, peer-sharing address and state, the user and node
 * references and the session definition, and the ids of its client connectors, servers and allowed
 * users. It also keeps timing values, the controlling server id, tracing settings and a properties
 * id. Scalar values are set through setters, while the three id lists are created once and filled
 * by callers through their getters. equals and hashCode combine every field with StatusBean's
 * result, so a change to any list or field changes both.
 */
package com.meldavex.rx.identifiable.status;

import com.meldavex.rx.identifiable.definition.DefinitionRefElement;
import com.meldavex.rx.identifiable.definition.XSessionElement;
import com.meldavex.rx.service.domain.address.PeerDomainAddress;
import com.meldavex.rx.service.node.xsession.SessionLocation;
import com.meldavex.rx.session.SessionState;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * Exposes the current status of a session
 */
public class SessionStatusBean extends StatusBean {

  private SessionLocation location;

  private PeerDomainAddress peerSharingAddress;

  private SessionState state;

  private DefinitionRefElement user;

  private DefinitionRefElement node;

  private XSessionElement sessionDefinition;

  /**
   * A plain ArrayList that is final and never null. The getter returns this live list, so callers
   * add and remove connector ids on it directly.
   */
  private final List<UUID> clientConnectorIds = new ArrayList<UUID>();

  /**
   * Follows the same rule as clientConnectorIds: a fixed list of server ids that callers change
   * through getServerIds.
   */
  private final List<UUID> serverIds = new ArrayList<UUID>();

  /**
   * Stored as given; the class does not check it against startTime.
   */
  private long lastStateChange;

  private long startTime;

  /**
   * Set separately from serverIds; nothing here checks that this id appears in that list.
   */
  private UUID controllingServerId;

  private boolean tracing;

  /**
   * Kept separately from tracing, so turning tracing off does not clear it.
   */
  private String traceLocation;

  private UUID propertiesId;

  /**
   * A fixed list filled through getAllowedUserIds; for equals, an empty list and a list with ids
   * are different values.
   */
  private final List<UUID> allowedUserIds = new ArrayList<UUID>();

  private boolean focusGrabAllowed;

  public SessionLocation getLocation() {
    return location;
  }

  public void setLocation(SessionLocation location) {
    this.location = location;
  }

  public PeerDomainAddress getPeerSharingAddress() {
    return peerSharingAddress;
  }

  public void setPeerSharingAddress(PeerDomainAddress peerSharingAddress) {
    this.peerSharingAddress = peerSharingAddress;
  }

  public SessionState getState() {
    return state;
  }

  public void setState(SessionState state) {
    this.state = state;
  }

  public DefinitionRefElement getUser() {
    return user;
  }

  public void setUser(DefinitionRefElement user) {
    this.user = user;
  }

  public DefinitionRefElement getNode() {
    return node;
  }

  public void setNode(DefinitionRefElement node) {
    this.node = node;
  }

  public XSessionElement getSessionDefinition() {
    return sessionDefinition;
  }

  public void setSessionDefinition(XSessionElement sessionDefinition) {
    this.sessionDefinition = sessionDefinition;
  }

  public UUID getControllingServerId() {
    return controllingServerId;
  }

  public void setControllingServerId(UUID controllingServerId) {
    this.controllingServerId = controllingServerId;
  }

  /**
   * Returns the live list, not a copy, so changes made through it alter this bean's equals and
   * hashCode.
   */
  public List<UUID> getClientConnectorIds() {
    return clientConnectorIds;
  }

  public List<UUID> getServerIds() {
    return serverIds;
  }

  public long getLastStateChange() {
    return lastStateChange;
  }

  public void setLastStateChange(long lastStateChange) {
    this.lastStateChange = lastStateChange;
  }

  public long getStartTime() {
    return startTime;
  }

  public void setStartTime(long startTime) {
    this.startTime = startTime;
  }

  public boolean isTracing() {
    return tracing;
  }

  public void setTracing(boolean tracing) {
    this.tracing = tracing;
  }

  public String getTraceLocation() {
    return traceLocation;
  }

  public void setTraceLocation(String traceLocation) {
    this.traceLocation = traceLocation;
  }

  public UUID getPropertiesId() {
    return propertiesId;
  }

  public void setPropertiesId(UUID propertiesId) {
    this.propertiesId = propertiesId;
  }

  public List<UUID> getAllowedUserIds() {
    return allowedUserIds;
  }

  public boolean isFocusGrabAllowed() {
    return focusGrabAllowed;
  }

  public void setFocusGrabAllowed(boolean focusGrabAllowed) {
    this.focusGrabAllowed = focusGrabAllowed;
  }

  @SuppressWarnings({ "SimplifiableIfStatement" })
  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    SessionStatusBean that = (SessionStatusBean) o;

    // Primitives are compared first, then each reference with a null-aware equals. List equality
    // depends on order, so the same ids in a different order make two beans unequal.
    return focusGrabAllowed == that.focusGrabAllowed
            && lastStateChange == that.lastStateChange && startTime == that.startTime
            && tracing == that.tracing
            && !(allowedUserIds != null ? !allowedUserIds.equals(that.allowedUserIds)
                    : that.allowedUserIds != null)
            && !(clientConnectorIds != null ? !clientConnectorIds.equals(that.clientConnectorIds)
                    : that.clientConnectorIds != null)
            && !(controllingServerId != null ? !controllingServerId.equals(that.controllingServerId)
                    : that.controllingServerId != null)
            && !(node != null ? !node.equals(that.node) : that.node != null)
            && !(peerSharingAddress != null ? !peerSharingAddress.equals(that.peerSharingAddress)
                    : that.peerSharingAddress != null)
            && !(propertiesId != null ? !propertiesId.equals(that.propertiesId)
                    : that.propertiesId != null)
            && !(serverIds != null ? !serverIds.equals(that.serverIds) : that.serverIds != null)
            && !(location != null ? !location.equals(that.location) : that.location != null)
            && !(sessionDefinition != null ? !sessionDefinition.equals(that.sessionDefinition)
                    : that.sessionDefinition != null)
            && !(state != that.state) && !(user != null ? !user.equals(that.user) : that.user != null)
            && !(traceLocation != null ? !traceLocation.equals(that.traceLocation)
                    : that.traceLocation != null);

  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (location != null ? location.hashCode() : 0);
    result = 31 * result + (state != null ? state.hashCode() : 0);
    result = 31 * result + (user != null ? user.hashCode() : 0);
    result = 31 * result + (node != null ? node.hashCode() : 0);
    result = 31 * result + (sessionDefinition != null ? sessionDefinition.hashCode() : 0);
    result = 31 * result + (clientConnectorIds != null ? clientConnectorIds.hashCode() : 0);
    result = 31 * result + (serverIds != null ? serverIds.hashCode() : 0);
    // Each long is folded into an int by XOR of its high and low 32 bits before it is mixed in.
    result = 31 * result + (int) (lastStateChange ^ (lastStateChange >>> 32));
    result = 31 * result + (int) (startTime ^ (startTime >>> 32));
    result = 31 * result + (controllingServerId != null ? controllingServerId.hashCode() : 0);
    result = 31 * result + (tracing ? 1 : 0);
    result = 31 * result + (propertiesId != null ? propertiesId.hashCode() : 0);
    result = 31 * result + (peerSharingAddress != null ? peerSharingAddress.hashCode() : 0);
    result = 31 * result + (allowedUserIds != null ? allowedUserIds.hashCode() : 0);
    result = 31 * result + (focusGrabAllowed ? 1 : 0);
    result = 31 * result + (traceLocation != null ? traceLocation.hashCode() : 0);
    return result;
  }
}
