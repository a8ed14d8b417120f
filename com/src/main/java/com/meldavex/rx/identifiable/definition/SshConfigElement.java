/*
 * Holds the settings for an SSH connection: port, X11 tunneling, compression, key-prompting and
 * quiet-mode flags, an optional rweb proxy, an optional reference to a SOCKS proxy definition, and
 * five lists of algorithms or auth methods, each paired with an on/off flag. create fills every
 * list from the matching type's default list, choosing each flag by whether FIPS mode is on, and
 * then sets the scalar defaults. The lists are final and handed out live through their getters,
 * which is how create fills them and how callers change them. equals and hashCode cover the same
 * fifteen fields plus the base class.
 */
package com.meldavex.rx.identifiable.definition;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@XmlType(name = "ssh-config")
public class SshConfigElement extends ExecConfigElement {

   public static SshConfigElement create() {
       // Passing no FIPS flag yields the non-FIPS defaults.
       return create(null);
   }

   public static SshConfigElement create(@Nullable Boolean fipsMode) {
      // Treats null like false: null or FALSE gives false and only TRUE gives true, so the
      // unboxing never meets a null.
      final boolean inFIPS = fipsMode != null && fipsMode;

      SshConfigElement sshConfig = new SshConfigElement();
      // Defaults are port 22 with X11 tunneling and certificate use for X.509 auth on, and
      // compression, key prompting and quiet mode off.
      sshConfig.setCompress(false);
      sshConfig.setPort(22);
      sshConfig.setTunnelX11(true);
      sshConfig.setAlwaysPromptForUserKey(false);
      sshConfig.setUseCertForX509Auth(true);
      sshConfig.setQuietMode(false);

      // Each list gets one element per default entry, in the order the default list returns them;
      // List.equals is order-sensitive, so two configs holding the same entries in different
      // orders are not equal.
      for (KexType kex : KexType.getDefaultList()) {
         sshConfig.getKexAlgorithms().add(new KexElement(kex, kex.isEnabledByDefault(inFIPS)));
      }
      for (UserAuthType userAuth : UserAuthType.getDefaultList()) {
         sshConfig.getUserAuthMethods().add(new UserAuthElement(userAuth, userAuth.isEnabledByDefault(inFIPS)));
      }
      for (CipherType cipher : CipherType.getDefaultList()) {
         sshConfig.getCipherAlgorithms().add(new CipherElement(cipher, cipher.isEnabledByDefault(inFIPS)));
      }
      for (MacType mac : MacType.getDefaultList()) {
         sshConfig.getMacAlgorithms().add(new MacElement(mac, mac.isEnabledByDefault(inFIPS)));
      }
      for (HostAuthType hostAuth : HostAuthType.getDefaultList()) {
         sshConfig.getHostAuthMethods().add(new HostAuthElement(hostAuth, hostAuth.isEnabledByDefault(inFIPS)));
      }
      // The rweb proxy starts disabled with an empty host and port 0, while socksProxyRef is left
      // null.
      sshConfig.setUseRwebProxy(false);
      sshConfig.setRwebProxyHost("");
      sshConfig.setRwebProxyPort(0);
      return sshConfig;
   }

   @XmlElement(name = "port", required = true)
   @XmlSchemaType(name = "port", namespace = "urn:com:meldavex:rx-types-4.0.0")
   private int port;

   @XmlElement(name = "tunnel-x11", required = true)
   private boolean tunnelX11;

   @XmlElement(name = "compress", required = true)
   private boolean compress;

   /**
    * Each list is created once and never reassigned, so every getter call returns the same
    * instance and a caller holding it sees later changes.
    */
   @XmlElementWrapper(name = "user-auth-methods")
   @XmlElement(name = "user-auth-method")
   private final
   @NotNull List<UserAuthElement> userAuthMethods = new ArrayList<UserAuthElement>();

   @XmlElementWrapper(name = "cipher-algorithms")
   @XmlElement(name = "cipher-algorithm")
   private final
   @NotNull List<CipherElement> cipherAlgorithms = new ArrayList<CipherElement>();

   @XmlElementWrapper(name = "kex-algorithms")
   @XmlElement(name = "kex-algorithm")
   private final
   @NotNull List<KexElement> kexAlgorithms = new ArrayList<KexElement>();

   @XmlElementWrapper(name = "mac-algorithms")
   @XmlElement(name = "mac-algorithm")
   private final
   @NotNull List<MacElement> macAlgorithms = new ArrayList<MacElement>();

   @XmlElementWrapper(name = "host-auth-methods")
   @XmlElement(name = "host-auth-method")
   private final
   @NotNull List<HostAuthElement> hostAuthMethods = new ArrayList<HostAuthElement>();

   @XmlElement(name = "always-prompt-for-user-key")
   private boolean alwaysPromptForUserKey;

   @XmlElement(name = "quiet-mode", required = true)
   private boolean quietMode;

   @XmlElement(name = "use-rweb-proxy")
   private boolean useRwebProxy;

   /**
    * Not set at construction, only by create or a setter; equals and hashCode dereference it, so
    * it must be assigned before an element is compared or hashed.
    */
   @XmlElement(name = "rweb-proxy-host")
   private @NotNull String rwebProxyHost;

   @XmlElement(name = "rweb-proxy-port")
   private int rwebProxyPort;

   /**
    * Null when no SOCKS proxy is referenced; equals treats two nulls as a match.
    */
   @XmlElement(name = "socks-proxy-ref")
   private @Nullable DefinitionRefElement socksProxyRef;

   @XmlElement(name = "use-cert-for-x509-auth")
   private boolean useCertForX509Auth;

   public int getPort() {
      return port;
   }

   public void setPort(int port) {
      this.port = port;
   }

   public boolean isTunnelX11() {
      return tunnelX11;
   }

   public void setTunnelX11(boolean tunnelX11) {
      this.tunnelX11 = tunnelX11;
   }

   public boolean isCompress() {
      return compress;
   }

   public void setCompress(boolean compress) {
      this.compress = compress;
   }

   /**
    * Returns the live list, not a copy: adding or removing through it changes this config and its
    * equality and hash.
    */
   public @NotNull List<UserAuthElement> getUserAuthMethods() {
      return userAuthMethods;
   }

   public @NotNull List<CipherElement> getCipherAlgorithms() {
      return cipherAlgorithms;
   }

   public @NotNull List<KexElement> getKexAlgorithms() {
      return kexAlgorithms;
   }

   public @NotNull List<MacElement> getMacAlgorithms() {
      return macAlgorithms;
   }

   public @NotNull List<HostAuthElement> getHostAuthMethods() {
      return hostAuthMethods;
   }

   public boolean isAlwaysPromptForUserKey() {
      return alwaysPromptForUserKey;
   }

   public void setAlwaysPromptForUserKey(boolean alwaysPromptForUserKey) {
      this.alwaysPromptForUserKey = alwaysPromptForUserKey;
   }

   public boolean isUseCertForX509Auth() {
      return useCertForX509Auth;
   }

   public void setUseCertForX509Auth(boolean useCertForX509Auth) {
      this.useCertForX509Auth = useCertForX509Auth;
   }

   public boolean isQuietMode() {
      return quietMode;
   }

   public void setQuietMode(boolean quietMode) {
      this.quietMode = quietMode;
   }

   public boolean isUseRwebProxy() {
      return useRwebProxy;
   }

   public void setUseRwebProxy(boolean useRwebProxy) {
      this.useRwebProxy = useRwebProxy;
   }

   public @NotNull String getRwebProxyHost() {
      return rwebProxyHost;
   }

   public void setRwebProxyHost(@NotNull String rwebProxyHost) {
      this.rwebProxyHost = rwebProxyHost;
   }

   public int getRwebProxyPort() {
      return rwebProxyPort;
   }

   public void setRwebProxyPort(int rwebProxyPort) {
      this.rwebProxyPort = rwebProxyPort;
   }

   public void setSocksProxyRef(@Nullable DefinitionRefElement socksProxyRef) {
      this.socksProxyRef = socksProxyRef;
   }

   public @Nullable DefinitionRefElement getSocksProxyRef() {
      return socksProxyRef;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      if (!super.equals(o)) return false;

      SshConfigElement that = (SshConfigElement) o;

      // Returns false at the first differing field, with the primitive fields checked before the
      // lists and the host string.
      if (useCertForX509Auth != that.useCertForX509Auth) return false;
      if (alwaysPromptForUserKey != that.alwaysPromptForUserKey) return false;
      if (compress != that.compress) return false;
      if (port != that.port) return false;
      if (quietMode != that.quietMode) return false;
      if (rwebProxyPort != that.rwebProxyPort) return false;
      if (tunnelX11 != that.tunnelX11) return false;
      if (useRwebProxy != that.useRwebProxy) return false;
      if (!cipherAlgorithms.equals(that.cipherAlgorithms)) return false;
      if (!hostAuthMethods.equals(that.hostAuthMethods)) return false;
      if (!kexAlgorithms.equals(that.kexAlgorithms)) return false;
      if (!macAlgorithms.equals(that.macAlgorithms)) return false;
      if (!rwebProxyHost.equals(that.rwebProxyHost)) return false;
      if (!userAuthMethods.equals(that.userAuthMethods)) return false;
      // A null reference matches only another null reference; otherwise the reference's own equals
      // decides.
      if (socksProxyRef != null ? !socksProxyRef.equals(that.socksProxyRef) : that.socksProxyRef != null)
         return false;

      return true;
   }

   @Override
   public int hashCode() {
      // Folds the same fields that equals checks with the usual multiply-by-31 step, counting
      // booleans as 1 or 0 and a null socksProxyRef as 0; for example, a base hash h and port 22
      // give 31*h+22 after the first step.
      int result = super.hashCode();
      result = 31 * result + port;
      result = 31 * result + (tunnelX11 ? 1 : 0);
      result = 31 * result + (compress ? 1 : 0);
      result = 31 * result + userAuthMethods.hashCode();
      result = 31 * result + cipherAlgorithms.hashCode();
      result = 31 * result + kexAlgorithms.hashCode();
      result = 31 * result + macAlgorithms.hashCode();
      result = 31 * result + hostAuthMethods.hashCode();
      result = 31 * result + (alwaysPromptForUserKey ? 1 : 0);
      result = 31 * result + (useCertForX509Auth ? 1 : 0);
      result = 31 * result + (quietMode ? 1 : 0);
      result = 31 * result + (useRwebProxy ? 1 : 0);
      result = 31 * result + rwebProxyHost.hashCode();
      result = 31 * result + rwebProxyPort;
      result = 31 * result + (socksProxyRef != null ? socksProxyRef.hashCode() : 0);
      return result;
   }
}
