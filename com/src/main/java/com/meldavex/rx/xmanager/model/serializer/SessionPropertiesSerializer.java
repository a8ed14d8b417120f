/*
 * Converts SessionProperties to and from SessionPropertiesBean: id, ACL, the focus-grab flag and
 * the allowed users. Allowed users are references, written out as id and name
 * DefinitionRefElements and read back through the ReferenceMap. Reading fills a new
 * MutableIdentityArrayList that replaces the model's previous list.
 */
package com.meldavex.rx.xmanager.model.serializer;

import com.meldavex.rx.bind.model.list.MutableIdentityArrayList;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.identifiable.definition.DefinitionRefElement;
import com.meldavex.rx.identifiable.status.SessionPropertiesBean;
import com.meldavex.rx.xadmin.model.UserDefinition;
import com.meldavex.rx.xmanager.model.reference.ModelReference;
import com.meldavex.rx.xmanager.model.repository.ReferenceMap;
import com.meldavex.rx.xmanager.model.session.SessionProperties;

import java.util.List;

import javax.security.auth.Subject;

/**
 * Creates and modifies SessionProperties objects based on SessionPropertiesBeans. 
 */
public class SessionPropertiesSerializer extends AbstractMutableModelSerializer<SessionProperties, SessionPropertiesBean> {

    public SessionPropertiesSerializer(ReferenceMap references, Subject subject) {
        super(SessionProperties.class, SessionPropertiesBean.class, references,  subject);
    }

    @Override
    public SessionPropertiesBean serialize(SessionProperties model) {
    	// updateStatus writes into this status bean. The method returns a different bean, built by
    	// createEmpty, in which id, ACL, focus flag and allowed users are set explicitly below.
    	SessionPropertiesBean status = new SessionPropertiesBean();
		updateStatus(model, status);		
 
		SessionPropertiesBean bean = SessionPropertiesBean.createEmpty();
		bean.setId(model.getId());
		bean.setAcl(model.getAcl());
		bean.setFocusGrabAllowed(model.isFocusGrabAllowed());

		// Elements are appended to the list the bean returns from getAllowedUsers, so they end up
		// in the returned bean.
		List<DefinitionRefElement> refElements = bean.getAllowedUsers();    	
		for(ModelReference ref: model.getAllowedUsers()) {			
			DefinitionRefElement refElement = new DefinitionRefElement(ref.getId(), ref.getName());			
			refElements.add(refElement);			
		}		
        return bean;
    }

	@Override
	public SessionProperties deserialize(SessionPropertiesBean identifiable) {

        // The new model takes its id from the bean before the shared overwrite path fills it.
        SessionProperties model = new SessionProperties(identifiable.getId());
        deserialize(identifiable, model);		
		return model;
	}

	@Override
	public void deserialize(SessionPropertiesBean identifiable, SessionProperties model) {
        // Shared fields go through the base class first; this method itself sets only the focus
        // flag and the allowed users.
        updateModel(identifiable, model);
        
        model.setFocusGrabAllowed(identifiable.isFocusGrabAllowed());
        
        // A fresh list is built on each call with the given label, and setAllowedUsers swaps it
        // in, so users missing from the bean drop out.
        MutableList<ModelReference<UserDefinition>> references = new MutableIdentityArrayList<ModelReference<UserDefinition>>("SessionPropertiesSerializer.allowedUsers");
        for (DefinitionRefElement element: identifiable.getAllowedUsers()) {
        	// The explicit type argument makes createReference return a reference typed to
        	// UserDefinition, matching the list's element type.
        	ModelReference<UserDefinition> reference = getReferences().<UserDefinition>createReference(element);
        	references.add(reference);
        }
        model.setAllowedUsers(references);
	}
}
