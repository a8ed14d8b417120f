/*
 * Holds one definition as an entry in a transfer between definitions files: its kind, name, public
 * flag, id and transfer state as observable bean properties, plus a fixed reference to the
 * definition model it stands for. Each setter changes its field and fires a property change
 * carrying the old and new values only when the value actually differs, so listeners see no event
 * for a repeated value. getCategorizedId turns the kind and id into a CategorizedId keyed by the
 * matching settings class.
 */
package com.meldavex.rx.xmanager.model.transfer;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.identifiable.CategorizedId;
import com.meldavex.rx.identifiable.definition.ColorSchemeSettings;
import com.meldavex.rx.identifiable.definition.FontCollectionSettings;
import com.meldavex.rx.identifiable.definition.KeyboardMapSettings;
import com.meldavex.rx.identifiable.definition.LaunchGroupSettings;
import com.meldavex.rx.identifiable.definition.SocksProxyConfigSettings;
import com.meldavex.rx.identifiable.definition.TrustedHostSettings;
import com.meldavex.rx.identifiable.definition.UserKeyPairSettings;
import com.meldavex.rx.identifiable.definition.XClientSettings;
import com.meldavex.rx.identifiable.definition.XDMCPSettings;
import com.meldavex.rx.identifiable.definition.XSessionSettings;
import com.meldavex.rx.util.SkipPropertyCheck;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;
import com.meldavex.rx.xmanager.present.transfer.DefinitionType;

import java.util.UUID;

/**
 * Model of a object that can be transferred from one definitions file to another
 */
public class DefinitionTransferEntry extends AbstractBean {
    /**
     * Type of object
     */
    public static final Property<DefinitionTransferEntry, DefinitionType> KIND = Property.get(DefinitionTransferEntry.class, DefinitionType.class, "kind");
    /**
     * Name of the object
     */
    public static final Property<DefinitionTransferEntry, String> NAME = Property.get(DefinitionTransferEntry.class, String.class, "name");
    /**
     * Whether the object is public
     */
    @SkipPropertyCheck
    public static final Property<DefinitionTransferEntry, Boolean> PUBLIC = Property.get(DefinitionTransferEntry.class, Boolean.class, "public");
    /**
     * Identity of the object
     */
    public static final Property<DefinitionTransferEntry, UUID> ID = Property.get(DefinitionTransferEntry.class, UUID.class, "id");
    /**
     * Transfer state of the object
     */
    public static final Property<DefinitionTransferEntry, ObjectTransferState> TRANSFER_STATE = Property.get(DefinitionTransferEntry.class, ObjectTransferState.class, "transferState");

    private DefinitionType kind;
    private String name;
    private boolean pub;
    private UUID id;
    private ObjectTransferState transferState;
    /**
     * Set once in the constructor and never replaced; unlike the other fields it has no setter and
     * no bound property.
     */
    private final AbstractIdentifiableModel definition;

    /**
     * Assigns fields directly, so no property change events fire during construction.
     */
    public DefinitionTransferEntry(UUID id, DefinitionType kind, String name, boolean pub, ObjectTransferState transferState, AbstractIdentifiableModel definition) {
        this.kind = kind;
        this.id = id;
        this.name = name;
        this.pub = pub;
        this.transferState = transferState;
        this.definition = definition;
    }

    public final UUID getId() {
        return this.id;
    }

    public final void setId(UUID id) {
        if (!AbstractBean.equals(this.id, id)) {
            // The previous value is kept so the event can report both old and new values after the
            // field has already been updated.
            UUID temp = this.id;
            this.id = id;
            firePropertyChange(ID, temp, this.id);
        }
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        if (!AbstractBean.equals(this.name, name)) {
            String temp = this.name;
            this.name = name;
            firePropertyChange(NAME, temp, this.name);
        }
    }

    public final DefinitionType getKind() {
        return this.kind;
    }

    public final void setKind(DefinitionType type) {
        // Kind is an enum, so comparing by reference is enough to detect a change.
        if (this.kind != type) {
            DefinitionType temp = this.kind;
            this.kind = type;
            firePropertyChange(KIND, temp, this.kind);
        }
    }

    public boolean isPublic() {
        return pub;
    }

    /**
     * Backs the PUBLIC property whose name is "public", although the field is named pub and the
     * getter is isPublic.
     */
    public void setPublic(boolean isPublic) {
        if (pub != isPublic) {
            boolean temp = pub;
            pub = isPublic;
            firePropertyChange(PUBLIC, temp, pub);
        }
    }

    public final ObjectTransferState getTransferState() {
        return this.transferState;
    }

    public final void setTransferState(ObjectTransferState transferState) {
        // Enum values are compared by reference; assigning the same state again fires nothing.
        if (this.transferState != transferState) {
            ObjectTransferState temp = this.transferState;
            this.transferState = transferState;
            firePropertyChange(TRANSFER_STATE, temp, this.transferState);
        }
    }

    /**
	 * @return the definition
	 */
	public AbstractIdentifiableModel getDefinition() {
		return definition;
	}

	/**
     * Get a categorized id for this entry
     */
    public CategorizedId getCategorizedId() {
        // Chooses the settings class from the current kind and pairs it with the current id; for
        // example, kind SshHostKey with id u gives new CategorizedId(TrustedHostSettings.class,
        // u). The id is passed through unchecked, so a null id ends up inside the result.
        CategorizedId cid;
        // Switching on a null kind throws NullPointerException before any case is reached.
        switch (getKind()) {
            case ClientDefinition:
                cid = new CategorizedId(XClientSettings.class, getId());
                break;
            case SessionDefinition:
                cid = new CategorizedId(XSessionSettings.class, getId());
                break;
            case XDMCPConnectionDefinition:
                cid = new CategorizedId(XDMCPSettings.class, getId());
                break;
            case LaunchGroupDefinition:
                cid = new CategorizedId(LaunchGroupSettings.class, getId());
                break;
            case FontCollection:
                cid = new CategorizedId(FontCollectionSettings.class, getId());
                break;
            case ColorScheme:
                cid = new CategorizedId(ColorSchemeSettings.class, getId());
                break;
            case KeyboardMap:
                cid = new CategorizedId(KeyboardMapSettings.class, getId());
                break;
            case SshHostKey:
                cid = new CategorizedId(TrustedHostSettings.class, getId());
                break;
            case SshUserKey:
                cid = new CategorizedId(UserKeyPairSettings.class, getId());
                break;
            case SocksProxy:
                cid = new CategorizedId(SocksProxyConfigSettings.class, getId());
                break;
            // Any DefinitionType without a case above ends here, so adding a kind needs a new case
            // or this method throws for entries of that kind.
            default:
                throw new RuntimeException("Invalid transfer entry type");
        }
        return cid;
    }
}
