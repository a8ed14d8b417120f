/*
 * Abstract base for the model of a primary domain. The constructor registers the settings and
 * status categories this domain handles, then creates one child model per kind of domain element.
 * Every child shares the repository from the base DomainModel, and most also share the user's
 * subject. The domain definition is not stored directly: it is read through a ModelReference, and
 * each change of that reference's referent is passed on as a DOMAIN_DEFINITION property change.
 * The template models depend on the XSessionActions that the factory builds from this model, so
 * that object is created before them.
 */
package com.meldavex.rx.xmanager.model.domain;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.identifiable.definition.ColorSchemeSettings;
import com.meldavex.rx.identifiable.definition.DomainElement;
import com.meldavex.rx.identifiable.definition.DomainSettings;
import com.meldavex.rx.identifiable.definition.FontCollectionSettings;
import com.meldavex.rx.identifiable.definition.HostTypeSettings;
import com.meldavex.rx.identifiable.definition.KeyboardMapSettings;
import com.meldavex.rx.identifiable.definition.LaunchGroupSettings;
import com.meldavex.rx.identifiable.definition.RxGroupSettings;
import com.meldavex.rx.identifiable.definition.SocksProxyConfigSettings;
import com.meldavex.rx.identifiable.definition.TrustedHostSettings;
import com.meldavex.rx.identifiable.definition.UserSettings;
import com.meldavex.rx.identifiable.definition.XClientSettings;
import com.meldavex.rx.identifiable.definition.XDMCPSettings;
import com.meldavex.rx.identifiable.definition.XSessionSettings;
import com.meldavex.rx.identifiable.status.ClientConnectorStatusBean;
import com.meldavex.rx.identifiable.status.FontCollectionStatusBean;
import com.meldavex.rx.identifiable.status.ServerStatusBean;
import com.meldavex.rx.identifiable.status.SessionPropertiesBean;
import com.meldavex.rx.identifiable.status.SessionStatusBean;
import com.meldavex.rx.service.domain.authentication.DomainForUser;
import com.meldavex.rx.util.SkipPropertyCheck;
import com.meldavex.rx.xadmin.model.DomainDefinition;
import com.meldavex.rx.xadmin.model.UsersModel;
import com.meldavex.rx.xmanager.model.ApplicationType;
import com.meldavex.rx.xmanager.model.RWebTokenFactory;
import com.meldavex.rx.xmanager.model.app.IApplicationModelControl;
import com.meldavex.rx.xmanager.model.client.ClientsModel;
import com.meldavex.rx.xmanager.model.client.XClientTemplatesModel;
import com.meldavex.rx.xmanager.model.color.ColorSchemesModel;
import com.meldavex.rx.xmanager.model.font.FontCollectionsModel;
import com.meldavex.rx.xmanager.model.host.HostTypesModel;
import com.meldavex.rx.xmanager.model.hostkey.TrustedHostsModel;
import com.meldavex.rx.xmanager.model.keyboard.KeyboardMapsModel;
import com.meldavex.rx.xmanager.model.keys.UserKeysModel;
import com.meldavex.rx.xmanager.model.launchgroup.LaunchGroupTemplatesModel;
import com.meldavex.rx.xmanager.model.launchgroup.LaunchGroupsModel;
import com.meldavex.rx.xmanager.model.proxies.SocksProxyConfsModel;
import com.meldavex.rx.xmanager.model.reference.ModelReference;
import com.meldavex.rx.xmanager.model.session.SessionDefinitionsModel;
import com.meldavex.rx.xmanager.model.session.XSessionActions;
import com.meldavex.rx.xmanager.model.session.XSessionActionsFactory;
import com.meldavex.rx.xmanager.model.trash.TrashcanModel;
import com.meldavex.rx.xmanager.model.xdmcp.XDMCPConnectionsModel;
import com.meldavex.rx.xmanager.model.xdmcp.XDMCPTemplatesModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.UUID;

import javax.security.auth.Subject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for primary domain models.
 */
public abstract class PrimaryDomainModel extends DomainModel implements IDomainModelSessionInstanceSupplier {
   /**
    * No field named domainDefinition exists. The value is read from domainDefinitionReference, and
    * its changes are fired by DomainDefinitionReferenceListener instead of by a setter.
    */
   @SkipPropertyCheck(checkField=false, checkGetter=true, checkSetter=true)
   public static final Property<PrimaryDomainModel, DomainDefinition> DOMAIN_DEFINITION = Property.get(PrimaryDomainModel.class, DomainDefinition.class, "domainDefinition");
   /**
    * Each descriptor's property name matches the field and getter it stands for. For example,
    * "usersModel" pairs with usersModel and getUsersModel. TRUSTED_HOSTS and SOCKS_PROXIES differ
    * from their property names, which are still "trustedHostsModel" and "socksProxyConfsModel".
    */
   public static final Property<PrimaryDomainModel, UsersModel> USERS_MODEL = Property.get(PrimaryDomainModel.class, UsersModel.class, "usersModel");
   public static final Property<PrimaryDomainModel, HostTypesModel> HOST_TYPES_MODEL = Property.get(PrimaryDomainModel.class, HostTypesModel.class, "hostTypesModel");
   public static final Property<PrimaryDomainModel, FontCollectionsModel> FONT_COLLECTIONS_MODEL = Property.get(PrimaryDomainModel.class, FontCollectionsModel.class, "fontCollectionsModel");
   public static final Property<PrimaryDomainModel, ColorSchemesModel> COLOR_SCHEMES_MODEL = Property.get(PrimaryDomainModel.class, ColorSchemesModel.class, "colorSchemesModel");
   public static final Property<PrimaryDomainModel, KeyboardMapsModel> KEYBOARD_MAPS_MODEL = Property.get(PrimaryDomainModel.class, KeyboardMapsModel.class, "keyboardMapsModel");
   public static final Property<PrimaryDomainModel, TrustedHostsModel> TRUSTED_HOSTS = Property.get(PrimaryDomainModel.class, TrustedHostsModel.class, "trustedHostsModel");
   public static final Property<PrimaryDomainModel, ClientsModel> CLIENTS_MODEL = Property.get(PrimaryDomainModel.class, ClientsModel.class, "clientsModel");
   public static final Property<PrimaryDomainModel, XDMCPConnectionsModel> XDMCP_MODEL = Property.get(PrimaryDomainModel.class, XDMCPConnectionsModel.class, "xdmcpModel");
   public static final Property<PrimaryDomainModel, LaunchGroupsModel> LAUNCH_GROUPS_MODEL = Property.get(PrimaryDomainModel.class, LaunchGroupsModel.class, "launchGroupsModel");
   public static final Property<PrimaryDomainModel, TrashcanModel> TRASHCAN_MODEL = Property.get(PrimaryDomainModel.class, TrashcanModel.class, "trashcanModel");
   public static final Property<PrimaryDomainModel, XDMCPTemplatesModel> XDMCP_TEMPLATES_MODEL = Property.get(PrimaryDomainModel.class, XDMCPTemplatesModel.class, "xdmcpTemplatesModel");
   public static final Property<PrimaryDomainModel, XClientTemplatesModel> CLIENT_TEMPLATES_MODEL = Property.get(PrimaryDomainModel.class, XClientTemplatesModel.class, "clientTemplatesModel");
   public static final Property<PrimaryDomainModel, LaunchGroupTemplatesModel> LAUNCH_GROUP_TEMPLATES_MODEL = Property.get(PrimaryDomainModel.class, LaunchGroupTemplatesModel.class, "launchGroupTemplatesModel");
   public static final Property<PrimaryDomainModel, UserKeysModel> USER_KEYS_MODEL = Property.get(PrimaryDomainModel.class, UserKeysModel.class, "userKeysModel");
   public static final Property<PrimaryDomainModel, SocksProxyConfsModel> SOCKS_PROXIES = Property.get(PrimaryDomainModel.class, SocksProxyConfsModel.class, "socksProxyConfsModel");
   public static final Property<PrimaryDomainModel, SessionDefinitionsModel> SESSION_DEFINITIONS_MODEL = Property.get(PrimaryDomainModel.class, SessionDefinitionsModel.class, "sessionDefinitionsModel");

   /**
    * Points at the element with DomainElement.DEFAULT_UUID in this domain's repository. Its
    * referent may be absent, which is why getDomainDefinition is nullable.
    */
   private final ModelReference<DomainDefinition> domainDefinitionReference;
   /**
    * Held in a field so that this model keeps a strong reference to the listener. The constructor
    * registers it through WeakPropertyChangeListener, so a listener created inline would have
    * nothing else holding it.
    */
   private final PropertyChangeListener domainDefinitionReferenceListener = new DomainDefinitionReferenceListener();

   private final UsersModel usersModel;
   private final HostTypesModel hostTypesModel;
   private final FontCollectionsModel fontCollectionsModel;
   private final ColorSchemesModel colorSchemesModel;
   private final KeyboardMapsModel keyboardMapsModel;
   private final TrustedHostsModel trustedHostsModel;
   private final SocksProxyConfsModel socksProxyConfsModel;
   private final ClientsModel clientsModel;
   private final XDMCPConnectionsModel xdmcpModel;

   private final LaunchGroupsModel launchGroupsModel;

   private final TrashcanModel trashcanModel;

   /**
    * Protected so subclasses can reach these directly. The three template models all share the
    * sessionActions instance.
    */
   protected final XDMCPTemplatesModel xdmcpTemplatesModel;
   /**
    * Built by the XSessionActionsFactory passed to the constructor, with this model as its
    * argument.
    */
   protected final XSessionActions sessionActions;
   protected final XClientTemplatesModel clientTemplatesModel;
   protected final LaunchGroupTemplatesModel launchGroupTemplatesModel;
   protected final UserKeysModel userKeysModel;
   protected final SessionDefinitionsModel sessionDefinitionsModel;


   /**
    * Base primary domain model constructor
    *
    * @param applicationType         This parameter is passed to child models (that need it) of the domain
    * @param domainForUser           The DomainForUser service object of this domain instance
    * @param nodes                   The underlying list of nodes
    * @param executors               The TaskExecutors service to be used when building background workers subordinate to the DomainModel methods
    * @param rwebTokenFactory        May be null
    * @param domainURL               URL for the domain
    * @param subject                 Users subject to manage repositories and elements
    * @param userId                  The ID of the connecting user
    * @param userName                The name of the connecting user
    * @param isFIPS                  Whether this connection is in FIPS mode
    * @param xSessionActionsFactory  Factory used to create an XSessionActions instance for the domain model
    * @param applicationModelControl Application model control passed to the base domain model
    */
   public PrimaryDomainModel(@NotNull final ApplicationType applicationType, @NotNull final DomainForUser domainForUser,
                             @NotNull Nodes nodes, @NotNull final TaskExecutors executors, @Nullable final RWebTokenFactory rwebTokenFactory,
                             @NotNull final String domainURL, @NotNull final Subject subject, @NotNull final UUID userId, @NotNull final String userName,
                             final boolean isFIPS, @NotNull final XSessionActionsFactory xSessionActionsFactory,
                             @NotNull IApplicationModelControl applicationModelControl) {
      // The base constructor must run first. It supplies the categories collection and the
      // getRepository, getEditor, getExecutors and getElementFactories accessors used below.
      super(applicationType, domainForUser, nodes, executors, rwebTokenFactory, domainURL, subject, userId, userName,
            isFIPS, applicationModelControl);

      // register the settings and status categories of this domain
      categories.add(XClientSettings.class);
      categories.add(XSessionSettings.class);
      categories.add(XDMCPSettings.class);
      categories.add(LaunchGroupSettings.class);
      // Registration order follows the source lines. A category added twice would depend on how
      // the categories collection treats duplicates.
      categories.add(SessionPropertiesBean.class); //not a setting
      categories.add(ClientConnectorStatusBean.class); //not a setting
      categories.add(SessionStatusBean.class);
      categories.add(ServerStatusBean.class);
      categories.add(ColorSchemeSettings.class);
      categories.add(KeyboardMapSettings.class);
      categories.add(FontCollectionSettings.class);
      categories.add(FontCollectionStatusBean.class);
      categories.add(TrustedHostSettings.class);
      categories.add(HostTypeSettings.class);
      categories.add(UserSettings.class);
      categories.add(RxGroupSettings.class);
      categories.add(DomainSettings.class);
      categories.add(SocksProxyConfigSettings.class);

      // Created before any child model. It is only watched once the listener is attached as the
      // constructor's last step.
      domainDefinitionReference = getRepository().getReferences().createReference(DomainElement.DEFAULT_UUID, "");

      // The users and font collections models also take the executors and editor, while the
      // simpler element models get only the subject and repository.
      usersModel = new UsersModel(executors, getEditor(), subject, getRepository());
      hostTypesModel = new HostTypesModel(subject, getRepository());
      colorSchemesModel = new ColorSchemesModel(subject, getRepository());
      keyboardMapsModel = new KeyboardMapsModel(subject, getRepository());
      fontCollectionsModel = new FontCollectionsModel(executors, getEditor(), subject, getRepository());
      // Only trusted hosts among the child models takes the applicationType passed to the
      // constructor.
      trustedHostsModel = new TrustedHostsModel(applicationType, executors, subject, getRepository());
      // Clients also take the element factories from the base model, unlike the other element
      // models.
      clientsModel = new ClientsModel(subject, getRepository(), getElementFactories());
      xdmcpModel = new XDMCPConnectionsModel(subject, getRepository());

      // Runs while the object is still being built. A getter for a model assigned after this line,
      // such as getLaunchGroupsModel or getTrashcanModel, returns null if the factory calls it
      // during build, and subclass fields are not yet set either.
      sessionActions = xSessionActionsFactory.build(this);
      // Must come after sessionActions is assigned. Otherwise the three template models would
      // receive null.
      xdmcpTemplatesModel = new XDMCPTemplatesModel(getRepository(), sessionActions);
      clientTemplatesModel = new XClientTemplatesModel(getRepository(), sessionActions);
      launchGroupTemplatesModel = new LaunchGroupTemplatesModel(getRepository(), sessionActions);

      launchGroupsModel = new LaunchGroupsModel(subject, getRepository());

      trashcanModel = new TrashcanModel(getRepository());
      // Uses getExecutors from the base model instead of the executors parameter. Both come from
      // the same constructor argument passed to super.
      userKeysModel = new UserKeysModel(getExecutors(), getEditor(), getRepository());
      sessionDefinitionsModel = new SessionDefinitionsModel(getRepository());
      socksProxyConfsModel = new SocksProxyConfsModel(subject, getRepository());

      // Attached last, so DOMAIN_DEFINITION events start only once every field is set. A referent
      // change during construction is not reported, but getDomainDefinition still returns the
      // current value.
      WeakPropertyChangeListener.add(domainDefinitionReference, ModelReference.REFERENT.getName(), domainDefinitionReferenceListener);
   }

   /**
    * Reads the reference each time instead of caching, so the result always matches the latest
    * referent. It is null while the referent is unresolved.
    */
   @Nullable
   public final DomainDefinition getDomainDefinition() {
      return domainDefinitionReference.getReferent();
   }

   public final UsersModel getUsersModel() {return usersModel;}

   public final HostTypesModel getHostTypesModel() {return hostTypesModel;}

   public final ColorSchemesModel getColorSchemesModel() {return colorSchemesModel;}

   public final KeyboardMapsModel getKeyboardMapsModel() {return keyboardMapsModel;}

   public final FontCollectionsModel getFontCollectionsModel() {return fontCollectionsModel;}

   public final XDMCPConnectionsModel getXdmcpModel() {return xdmcpModel;}

   public final LaunchGroupsModel getLaunchGroupsModel() {return launchGroupsModel;}

   public final TrustedHostsModel getTrustedHostsModel() {return trustedHostsModel;}

   public final ClientsModel getClientsModel() {return clientsModel;}

   public final TrashcanModel getTrashcanModel() {return trashcanModel;}

   public final XDMCPTemplatesModel getXdmcpTemplatesModel() {return xdmcpTemplatesModel;}

   public final XClientTemplatesModel getClientTemplatesModel() {return clientTemplatesModel;}

   public final LaunchGroupTemplatesModel getLaunchGroupTemplatesModel() {return launchGroupTemplatesModel;}

   public final UserKeysModel getUserKeysModel() {return userKeysModel;}

   public final SessionDefinitionsModel getSessionDefinitionsModel() {return sessionDefinitionsModel;}

   /**
    * Every child model getter is final and returns the instance made in the constructor, so
    * callers always see the same object for the life of this model.
    */
   public final SocksProxyConfsModel getSocksProxyConfsModel() {return socksProxyConfsModel;}


   /**
    * A listener for changes in the domain reference.
    */
   private class DomainDefinitionReferenceListener implements PropertyChangeListener {
      /**
       * Forwards the reference's old and new referent values unchanged. Listeners of
       * DOMAIN_DEFINITION therefore receive DomainDefinition values or null.
       */
      @Override
      public void propertyChange(final PropertyChangeEvent evt) {
         firePropertyChange(DOMAIN_DEFINITION.getName(), evt.getOldValue(), evt.getNewValue());
      }
   }
}
