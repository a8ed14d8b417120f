/*
 * Builds a registry of model serializers and finds them by model class, by serialized element
 * class or by serializer class. `createForSettings` and `createForDomain` build new serializer
 * instances that share the repository's `ReferenceMap`, and `create` indexes each one into three
 * `HashMap`s. All lookups use an exact runtime `Class` as the key, so a subclass of a registered
 * type does not match. Serializing goes only through `MutableModelSerializer`s. Deserializing is
 * chosen by the element's class, and a miss logs an error and dumps all three maps, at most once
 * per instance.
 */
package com.meldavex.rx.xmanager.model.repository;

import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.identifiable.Identifiable;
import com.meldavex.rx.identifiable.definition.ElementFactories;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;
import com.meldavex.rx.xmanager.model.domain.DomainTimeToLocalTime;
import com.meldavex.rx.xmanager.model.serializer.ClientConnectorInstanceSerializer;
import com.meldavex.rx.xmanager.model.serializer.ClientDefinitionSerializer;
import com.meldavex.rx.xmanager.model.serializer.ClientStarterStatusSerializer;
import com.meldavex.rx.xmanager.model.serializer.ColorSchemeSerializer;
import com.meldavex.rx.xmanager.model.serializer.DomainDefinitionSerializer;
import com.meldavex.rx.xmanager.model.serializer.FontCollectionDefinitionSerializer;
import com.meldavex.rx.xmanager.model.serializer.GroupDefinitionSerializer;
import com.meldavex.rx.xmanager.model.serializer.HostTypeSerializer;
import com.meldavex.rx.xmanager.model.serializer.KeyboardMapSerializer;
import com.meldavex.rx.xmanager.model.serializer.LaunchGroupDefinitionSerializer;
import com.meldavex.rx.xmanager.model.serializer.ModelSerializer;
import com.meldavex.rx.xmanager.model.serializer.MutableModelSerializer;
import com.meldavex.rx.xmanager.model.serializer.NodeDefinitionSerializer;
import com.meldavex.rx.xmanager.model.serializer.NodeInstanceSerializer;
import com.meldavex.rx.xmanager.model.serializer.PreferredUserKeySerializer;
import com.meldavex.rx.xmanager.model.serializer.ServerInstanceSerializer;
import com.meldavex.rx.xmanager.model.serializer.SessionDefinitionSerializer;
import com.meldavex.rx.xmanager.model.serializer.SessionPropertiesSerializer;
import com.meldavex.rx.xmanager.model.serializer.SessionStatusSerializer;
import com.meldavex.rx.xmanager.model.serializer.SocksProxyConfSerializer;
import com.meldavex.rx.xmanager.model.serializer.TrustedHostSerializer;
import com.meldavex.rx.xmanager.model.serializer.UserDefinitionSerializer;
import com.meldavex.rx.xmanager.model.serializer.UserHistorySerializer;
import com.meldavex.rx.xmanager.model.serializer.UserKeyPairSerializer;
import com.meldavex.rx.xmanager.model.serializer.XAdminStateSerializer;
import com.meldavex.rx.xmanager.model.serializer.XDMCPDefinitionSerializer;
import com.meldavex.rx.xmanager.model.serializer.XManagerStateSerializer;

import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Read-only lookup of {@link ModelSerializer} instances by serializer type,
 * model type and serialized type.
 */
public class ModelSerializers {

	private static final Logger logger = LogManager.getLogger();

	/**
	 * Builds a new set of six status serializers. The time converter goes to the first five, and
	 * the subject goes only to `UserHistorySerializer`.
	 */
	private static ModelSerializer[] getStatusSerializers(TaskExecutors executors,
			Subject subject,
			DomainTimeToLocalTime timeConverter,
			ReferenceMap references)
	{
		return new ModelSerializer[] {
				new ClientConnectorInstanceSerializer(references, timeConverter, executors),
				new ClientStarterStatusSerializer(references, timeConverter),
				new NodeInstanceSerializer(references, timeConverter),
				new ServerInstanceSerializer(references, timeConverter, executors),
				new SessionStatusSerializer(references, timeConverter, executors),
				new UserHistorySerializer(references, subject)
		};
	}

	/**
	 * Builds a new set of nineteen settings serializers. `XAdminStateSerializer` and
	 * `XManagerStateSerializer` take the executors and repository instead of the references, and
	 * the element factories go only to `ClientDefinitionSerializer`.
	 */
	private static ModelSerializer[] getSettingsSerializers(TaskExecutors executors, ModelRepository repository, Subject subject, ElementFactories factories, ReferenceMap references) {
		return new ModelSerializer[] {
				new ClientDefinitionSerializer(references, factories, subject),
				new ColorSchemeSerializer(references, subject),
				new DomainDefinitionSerializer(references, subject),
				new FontCollectionDefinitionSerializer(references, subject),
				new GroupDefinitionSerializer(references, subject),
				new HostTypeSerializer(references, subject),
				new KeyboardMapSerializer(references, subject),
				new LaunchGroupDefinitionSerializer(references, subject),
				new NodeDefinitionSerializer(references, subject),
				new PreferredUserKeySerializer(references, subject),
				new SessionDefinitionSerializer(references, subject),
				new SessionPropertiesSerializer(references, subject),
				new SocksProxyConfSerializer(references, subject),
				new TrustedHostSerializer(references, subject),
				new UserDefinitionSerializer(references, subject),
				new UserKeyPairSerializer(references, subject),
				new XAdminStateSerializer(executors, repository, subject),
				new XDMCPDefinitionSerializer(references, subject),
				new XManagerStateSerializer(executors, repository, subject)
		};
	}


	/**
	 * Concatenates the two arrays and keeps their order, for example 6 status plus 19 settings
	 * gives 25 slots, with `array2` starting at index 6. Order matters because `create` lets later
	 * entries replace earlier ones with the same key.
	 */
	private static ModelSerializer[] combine(ModelSerializer[] array1, ModelSerializer[] array2) {
		final int len = array1.length + array2.length;
		final ModelSerializer[] result = new ModelSerializer[len];
		System.arraycopy(array1, 0, result, 0, array1.length);
		System.arraycopy(array2, 0, result, array1.length, array2.length);
		return result;
	}

	/**
	 * Registers only the settings serializers, so no time converter is needed.
	 */
	public static ModelSerializers createForSettings(TaskExecutors executors, ModelRepository repository, Subject subject, ElementFactories factories) {
		ReferenceMap references = repository.getReferences();
		return create(getSettingsSerializers(executors, repository, subject, factories, references));
	}

	/**
	 * Status serializers come first and settings serializers second, so if both register the same
	 * key, the settings serializer wins in `create`.
	 */
	public static ModelSerializers createForDomain(TaskExecutors executors, ModelRepository repository, Subject subject, DomainTimeToLocalTime timeConverter, ElementFactories factories) {
		ReferenceMap references = repository.getReferences();
		return create(combine(
				getStatusSerializers(executors, subject, timeConverter, references),
				getSettingsSerializers(executors, repository, subject, factories, references)));
	}

	/**
	 * Each serializer is put under three keys: its serialized type, its model type and its own
	 * runtime class. `HashMap.put` overwrites, so for a duplicate key the last serializer in the
	 * array wins. No arguments gives empty maps, and then every lookup misses.
	 */
	public static ModelSerializers create(ModelSerializer... serializers) {
		final Map<Class<? extends Identifiable>, ModelSerializer> serializerBySerializedType = new HashMap<>();
		final Map<Class<? extends AbstractIdentifiableModel>, ModelSerializer> serializerByModelType = new HashMap<>();
		final Map<Class<? extends ModelSerializer>, ModelSerializer> serializerBySerializerType = new HashMap<>();
		for (ModelSerializer serializer : serializers) {
			serializerBySerializedType.put(serializer.getSerializedType(), serializer);
			serializerByModelType.put(serializer.getModelType(), serializer);
			serializerBySerializerType.put(serializer.getClass(), serializer);
		}
		return new ModelSerializers(serializerBySerializedType, serializerByModelType, serializerBySerializerType);
	}

	/**
	 * The three maps are kept as passed in. Each is keyed by an exact `Class` and holds one
	 * serializer per key.
	 */
	private final Map<Class<? extends Identifiable>, ModelSerializer> serializerBySerializedType;
	private final Map<Class<? extends AbstractIdentifiableModel>, ModelSerializer> serializerByModelType;
	private final Map<Class<? extends ModelSerializer>, ModelSerializer> serializerBySerializerType;

	public ModelSerializers(Map<Class<? extends Identifiable>, ModelSerializer> serializerBySerializedType, Map<Class<? extends AbstractIdentifiableModel>, ModelSerializer> serializerByModelType, Map<Class<? extends ModelSerializer>, ModelSerializer> serializerBySerializerType) {
		this.serializerBySerializedType = serializerBySerializedType;
		this.serializerByModelType = serializerByModelType;
		this.serializerBySerializerType = serializerBySerializerType;
		mapsDumped = false;
	}

	/**
	 * Set once `dumpMaps` has run, so the full listing is logged at most once per instance,
	 * however many elements fail lookup.
	 */
	private boolean mapsDumped;
	private void dumpMaps() {
		if (!mapsDumped) {
			mapsDumped = true;
			logger.info("-- Settings/StatusBean to Serializer --");
			for (Map.Entry<Class<? extends Identifiable>, ModelSerializer> entry : serializerBySerializedType.entrySet()) {
				// The class hash code is logged next to each key, which lets a failed lookup
				// (logged with its own hash) be matched against registered keys.
				logger.info("    {} ({}) --> '{}", entry.getKey(), entry.getKey().hashCode(), entry.getValue());
			}
			logger.info("-- Model/Definition to Serializer --");
			for (Map.Entry<Class<? extends AbstractIdentifiableModel>, ModelSerializer> entry : serializerByModelType.entrySet()) {
				logger.info("    {} ({}) --> '{}", entry.getKey(), entry.getKey().hashCode(), entry.getValue());
			}
			logger.info("-- Serializer to Serializer --");
			for (Map.Entry<Class<? extends ModelSerializer>, ModelSerializer> entry : serializerBySerializerType.entrySet()) {
				logger.info("    {} ({}) --> '{}", entry.getKey(), entry.getKey().hashCode(), entry.getValue());
			}
		}
	}

	/**
	 * The key is the serializer's runtime class, so asking for a supertype such as
	 * `ModelSerializer.class` misses. The `isAssignableFrom` check guards the cast, and a miss
	 * throws `IllegalArgumentException` rather than returning null.
	 */
	public <SerializerType extends ModelSerializer> SerializerType getSerializer(Class<SerializerType> serializerType) {
		final ModelSerializer serializer = serializerBySerializerType.get(serializerType);
		if (serializer != null && serializerType.isAssignableFrom(serializer.getClass())) {
			//noinspection unchecked
			return (SerializerType) serializer;
		}
		throw new IllegalArgumentException("No such model serializer: " + serializerType);
	}

	public boolean isSerializable(AbstractIdentifiableModel model) {
		// An unregistered model class gives null, and `instanceof` on null is false. So this
		// returns true only when the exact class maps to a `MutableModelSerializer`.
		return serializerByModelType.get(model.getClass()) instanceof MutableModelSerializer;
	}

	public Class<? extends Identifiable> getSerializedType(Class<? extends AbstractIdentifiableModel> modelType) {
		// Returns null when no serializer is registered for this exact model class.
		final ModelSerializer<?,?> serializer = serializerByModelType.get(modelType);
		//noinspection unchecked
		return (Class<? extends com.meldavex.rx.identifiable.Identifiable>) (serializer != null ? serializer.getSerializedType() : null);
	}

	@Nullable
	public Identifiable serialize(AbstractIdentifiableModel model) {
		// Looked up by the model's runtime class. The result is null both when nothing is
		// registered and when the registered serializer is not mutable.
		final ModelSerializer factory = serializerByModelType.get(model.getClass());
		if (factory != null && factory instanceof MutableModelSerializer) {
			//noinspection unchecked
			return ((MutableModelSerializer)factory).serialize(model);
		}
		return null;
	}

	@Nullable
	public <IdentifiableType> IdentifiableType serialize(AbstractIdentifiableModel model, Class<IdentifiableType> type) {
		// `Class.cast` passes null through, so a model with no mutable serializer gives null,
		// while a result of another type throws `ClassCastException`.
		return type.cast(serialize(model));
	}

	/**
	 * Returns null when no serializer matches the element's class; the miss has already been
	 * logged by `getSerializerForElement`.
	 */
	public AbstractIdentifiableModel deserialize(Identifiable element) {
		final ModelSerializer factory = getSerializerForElement(element);
		return factory == null ? null : factory.deserialize(element);
	}

	@SuppressWarnings({"unchecked"})
	public void deserialize(Identifiable element, AbstractIdentifiableModel model) {
		final ModelSerializer factory = getSerializerForElement(element);
		if (factory != null) {
			factory.deserialize(element, model);
		}
	}

	/**
	 * Shared lookup for both `deserialize` overloads. On a miss it logs the element class and its
	 * hash code, then dumps the maps so the registered keys can be compared.
	 */
	private ModelSerializer getSerializerForElement(Identifiable element) {
		final ModelSerializer factory = serializerBySerializedType.get(element.getClass());
		if (factory == null) {
			logger.error("No serializer found for Settings/StatusBean '{}', hash={}", element.getClass(), element.getClass().hashCode());
			dumpMaps();
		}
		return factory;
	}
}
