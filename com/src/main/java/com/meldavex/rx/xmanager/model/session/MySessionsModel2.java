/*
 * Builds, once at construction, a bean that gathers the session views one user needs from a
 * primary domain model, session templates and session instances. The constructor takes the subject
 * and repository from the domain, wires a serializer into a session definition factory, and takes
 * the repository's session definition map and list plus its user definition reference list. It
 * wraps the instance list and instance map in filtered views, both driven by one shared instance
 * filter, and builds the session tree from the templates, the filtered map and the instance tasks.
 * Every field is final, so each getter hands back the same object on every call, and the Property
 * constants give those values names for binding.
 */
package com.meldavex.rx.xmanager.model.session;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.filtered.BasicFilteredList;
import com.meldavex.rx.bind.model.map.MutableMap;
import com.meldavex.rx.bind.model.map.filtered.BasicFilteredMap;
import com.meldavex.rx.bind.presentation.value.ValueHolder;
import com.meldavex.rx.xadmin.model.UserDefinition;
import com.meldavex.rx.xmanager.model.ApplicationType;
import com.meldavex.rx.xmanager.model.domain.PrimaryDomainModel;
import com.meldavex.rx.xmanager.model.factory.SessionDefinitionFactory;
import com.meldavex.rx.xmanager.model.reference.ModelReference;
import com.meldavex.rx.xmanager.model.repository.ModelRepository;
import com.meldavex.rx.xmanager.model.serializer.SessionDefinitionSerializer;

import java.util.UUID;

import javax.security.auth.Subject;

public class MySessionsModel2 extends AbstractBean
{
	/**
	 * Each constant pairs this class with a value type and a name, and the names line up with the
	 * getters below, e.g. "sessionDefinitions" with getSessionDefinitions.
	 */
	public static final Property<MySessionsModel2, SessionDefinitionFactory> SESSION_DEFINITION_FACTORY = Property.get(
		MySessionsModel2.class, SessionDefinitionFactory.class, "sessionDefinitionFactory");

	/**
	 * A class literal cannot carry generic arguments, so the raw MutableMap.class stands for the
	 * full MutableMap<UUID, SessionDefinition> type; the same holds for the list constants below.
	 */
	public static final Property<MySessionsModel2, MutableMap<UUID, SessionDefinition>> SESSION_DEFINITION_MAP = Property.get(
		MySessionsModel2.class, MutableMap.class, "sessionDefinitions");

	public static final Property<MySessionsModel2, MutableList<SessionDefinition>> SESSION_DEFINITION_LIST = Property.get(
		MySessionsModel2.class, MutableList.class, "sessionDefinitionList");

	public static final Property<MySessionsModel2, ObservableList<XSessionInstance>> SESSION_INSTANCE_LIST = Property.get(
		MySessionsModel2.class, ObservableList.class, "sessionInstanceList");

	public static final Property<MySessionsModel2, XSessionTree> SESSION_TREE = Property.get(
		MySessionsModel2.class, XSessionTree.class, "sessionTree");

	public static final Property<MySessionsModel2, ObservableList<ModelReference<UserDefinition>>> USER_REF_LIST = Property.get(
		MySessionsModel2.class, ObservableList.class, "userRefList");

	private final ApplicationType applicationType;
	private final SessionDefinitionFactory sessionDefinitionFactory;
	private final MutableMap<UUID, SessionDefinition> sessionDefinitions;
	private final MutableList<SessionDefinition> sessionDefinitionList;
	private final ObservableList<XSessionInstance> sessionInstanceList;
	private final XSessionTree sessionTree;
	private final ObservableList<ModelReference<UserDefinition>> userRefList;

	/**
	 * Instantiates a new My sessions model 2.
	 *
	 * @param domain the domain
	 * @param sessionTemplates the session templates
	 * @param sessionInstances the session instances
	 * @param applicationType the application type
	 */
	public MySessionsModel2(PrimaryDomainModel domain,
		XSessionTemplatesModel sessionTemplates,
		XSessionInstancesModel sessionInstances,
		ApplicationType applicationType)
	{
		final Subject subject = domain.getSubject();
		final ModelRepository repository = domain.getRepository();
		SessionDefinitionSerializer serializer = new SessionDefinitionSerializer(repository.getReferences(), subject);
		// One filter instance serves both the filtered list and the filtered map, so the instance
		// list and the session tree select instances by the same rule.
		MySessionInstanceFilter sessionInstanceFilter = new MySessionInstanceFilter(domain);

		this.applicationType = applicationType;
		this.sessionDefinitionFactory = new SessionDefinitionFactory(subject, serializer);
		// The map and the list both come from the repository under the SessionDefinition class, so
		// they are two views of the same kind of stored definition.
		this.sessionDefinitions = repository.getMutableMap(SessionDefinition.class);
		this.sessionDefinitionList = repository.getMutableList(SessionDefinition.class);
		// A filtered view over the instances model's session list rather than a copy, built with
		// the filter passed directly.
		this.sessionInstanceList = BasicFilteredList.create(sessionInstances.getSessionList(), sessionInstanceFilter);
		this.userRefList = repository.getRefList(UserDefinition.class);

		BasicFilteredMap<UUID, XSessionInstance> filteredInstanceMap = BasicFilteredMap.create(sessionInstances.getSessionMap(), ValueHolder
			.create(sessionInstanceFilter));

		// The tree gets the filtered map, not the full instance map, so only instances the shared
		// filter accepts can appear in it.
		this.sessionTree = new XSessionTree(sessionTemplates.getList(), filteredInstanceMap, sessionInstances
			.getTasks(), applicationType);
	}

	/**
	 * Returns the factory built in the constructor from the domain's subject and the serializer.
	 */
	public final SessionDefinitionFactory getSessionDefinitionFactory()
	{
		return sessionDefinitionFactory;
	}

	public final MutableMap<UUID, SessionDefinition> getSessionDefinitions()
	{
		return sessionDefinitions;
	}

	public final MutableList<SessionDefinition> getSessionDefinitionList()
	{
		return sessionDefinitionList;
	}

	public final ObservableList<XSessionInstance> getSessionInstanceList()
	{
		return sessionInstanceList;
	}

	public final XSessionTree getSessionTree()
	{
		return sessionTree;
	}

	public final ObservableList<ModelReference<UserDefinition>> getUserRefList()
	{
		return userRefList;
	}
}
