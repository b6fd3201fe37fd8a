/*
 * Lets entities receive default property values when they are created. A DefaultValuesProvider
 * exposes a flat map from slash-joined paths, such as current/study/key, to strings. A
 * HasDefaultsHandler registered per entity class reads and writes properties through the entity's
 * RawPropertyAccessor. Keys that have CustomPropertyMuxer info go through the muxer, and all other
 * keys go straight to raw storage. HasDefaultsTransformListener ties these together: on a create
 * transform of its configured commit type, it finds the handler for the entity's class and calls
 * populateDefaults.
 */
package com.zalrito.mobilitylab.cs.persistent;

import cc.alcina.framework.common.client.logic.domain.Entity;
import cc.alcina.framework.common.client.logic.domaintransform.CommitType;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformEvent;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformException;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformListener;
import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;
import cc.alcina.framework.common.client.logic.domaintransform.TransformType;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.common.client.util.Ax;
import cc.alcina.framework.common.client.util.CommonUtils;

import com.zalrito.mobilitylab.cs.csobjects.MobilityLabObjects;

import elemental.json.Json;
import elemental.json.JsonObject;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 *
 * Interface to signify that the class has "defaults" - data that is auto
 * populated upon creation
 *
 */
public interface HasDefaults {

	public interface RawPropertyAccessor {
		void deleteProperty(String key);

		String getRawPropertyValue(String key);

		public boolean hasProperty(String key);

		public void setRawPropertyValue(String key, String valueToWrite);

	}

	public interface DefaultValuesProvider {
		String getValue(String path);

		/**
		 * Joins the parts with slashes; for example, path("current", "study", "k") gives
		 * current/study/k.
		 */
		default String path(String... parts) {
			return Arrays.stream(parts).collect(Collectors.joining("/"));
		}

		default String lastSegment(String path) {
			// The greedy .+ matches up to the last slash, so current/study/k gives k. A path with
			// no slash is returned unchanged.
			return path.replaceFirst(".+/(.+)", "$1");
		}

		Set<String> allPaths();

		/**
		 * Collects the values of every path that starts with historical/category/propertyName, in
		 * the iteration order of allPaths.
		 */
		default List<String> getHistoricalValues(String category,
				String propertyName) {
			String versionPrefix = path("historical", category, propertyName);
			return allPaths().stream().filter(p -> p.startsWith(versionPrefix))
					.map(this::getValue).collect(Collectors.toList());
		}

		default String getDefaultValue(String category, String propertyKey) {
			return getValue(path("current", category, propertyKey));
		}

		/**
		 * Keys the result by last segment. As with any Collectors.toMap, two paths with the same
		 * last segment, or a null value, cause an exception.
		 */
		default Map<String, String> getCurrentPropertyValues(String category) {
			String currentPrefix = path("current", category);
			return allPaths().stream().filter(p -> p.startsWith(currentPrefix))
					.collect(Collectors.toMap(p -> lastSegment(p),
							p -> getValue(p)));
		}
	}

	@Reflected
	@Registration.Singleton(DefaultValuesProvider.class)
	public static class DefaultValuesProvider_Client
			implements DefaultValuesProvider {
		@Override
		public String getValue(String path) {
			// Reads the values map of the current MobilityLabObjects defaults container; a path
			// missing from the map gives null.
			return MobilityLabObjects.current().getDefaultValuesContainer().values
					.get(path);
		}

		public Set<String> allPaths() {
			return MobilityLabObjects.current().getDefaultValuesContainer().values
					.keySet();
		}
	}

	/**
	 * Nested in an interface, so it is implicitly public and static; values maps each full path to
	 * its string.
	 */
	public class DefaultValuesContainer implements Serializable {
		public Map<String, String> values;
	}

	/**
	 * Every object must reside at Category/Version and may not contain
	 * sub-entries:<br>
	 * - /current/{category}/{key} - Duplicate of the value from historical, to
	 * be used when new entries are created - /historical/{category}/{key}/{0}
	 * historical value with version = 0
	 */
	public interface HasDefaultsHandler<T extends HasDefaults> {

		String getCategory();

		Optional<CustomPropertyMuxer.CustomPropertyMuxerInfo> getCustomPropertyMuxerInfo(
				String propertyName);

		/**
		 * Keys without muxer info are read straight from raw storage and give null when absent.
		 * Muxed keys are assembled by CustomPropertyMuxer from the same accessor.
		 */
		public default String getPropertyValue(T hd, String key) {
			Optional<CustomPropertyMuxer.CustomPropertyMuxerInfo> muxerInfo = getCustomPropertyMuxerInfo(
					key);
			if (!muxerInfo.isPresent()) {
				// does the object have a 'raw' value?
				if (hd.provideRawPropertyAccessor().hasProperty(key)) {
					return hd.provideRawPropertyAccessor()
							.getRawPropertyValue(key);
				} else {
					return null;
				}
			} else {
				return new CustomPropertyMuxer().getMuxed(muxerInfo.get(),
						hd.provideRawPropertyAccessor(), key);
			}
		};

		void populateDefaults(T hasDefaults);

		/**
		 * Plain keys are written as given. Muxed keys go through demuxAndPersist, with a null
		 * value passed as an empty Optional.
		 */
		public default void putPropertyValue(T hd, String key, String value) {
			Optional<CustomPropertyMuxer.CustomPropertyMuxerInfo> muxerInfo = getCustomPropertyMuxerInfo(
					key);
			if (!muxerInfo.isPresent()) {
				// just set - don't do anything special
				hd.provideRawPropertyAccessor().setRawPropertyValue(key, value);
			} else {
				new CustomPropertyMuxer().demuxAndPersist(muxerInfo.get(),
						getCategory(), hd.provideRawPropertyAccessor(), key,
						Optional.ofNullable(value));
			}
		};
	}

	@Reflected
	@Registration({ HasDefaultsHandler.class, Study.class })
	public static class HasDefaultsHandler_Study
			implements HasDefaultsHandler<Study> {
		@Override
		public String getCategory() {
			return "study";
		}

		@Override
		public Optional<CustomPropertyMuxer.CustomPropertyMuxerInfo> getCustomPropertyMuxerInfo(
				String propertyName) {
			// A name that matches no StudyPropertyKey gives null and therefore an empty result.
			// The key itself serves as the muxer info, but only when it is versioned JSON.
			StudyProperty.StudyPropertyKey key = CommonUtils.getEnumValueOrNull(
					StudyProperty.StudyPropertyKey.class, propertyName);
			return key != null && key.isVersionedJson() ? Optional.of(key)
					: Optional.empty();
		}

		@Override
		public void populateDefaults(Study study) {
			String category = getCategory();
			DefaultValuesProvider provider = Registry
					.impl(DefaultValuesProvider.class);
			// Only muxed keys are handled here, and plain current values are skipped. Muxed keys
			// are persisted with an empty Optional, so the value from the map is not passed on.
			provider.getCurrentPropertyValues(category).forEach((key, value) -> {
				Optional<CustomPropertyMuxer.CustomPropertyMuxerInfo> muxerInfo = getCustomPropertyMuxerInfo(
						key);
				if (!muxerInfo.isPresent()) {
					return;
				}
				new CustomPropertyMuxer().demuxAndPersist(muxerInfo.get(),
						getCategory(), study.provideRawPropertyAccessor(), key,
						Optional.empty());
			});
		}
	}

	public static class HasDefaultsTransformListener
			implements DomainTransformListener {
		private CommitType commitTypeFilter;

		public HasDefaultsTransformListener(CommitType commitTypeFilter) {
			this.commitTypeFilter = commitTypeFilter;
		}

		@Override
		public void domainTransform(DomainTransformEvent evt)
				throws DomainTransformException {
			// Ignores every event except object creation under the commit type given at
			// construction.
			if (evt.getTransformType() != TransformType.CREATE_OBJECT
					|| evt.getCommitType() != commitTypeFilter) {
				return;
			}
			// The handler is chosen through the registry by the entity's class, while
			// populateDefaults receives the event source.
			Entity entity = (Entity) TransformManager.get().getObject(evt);
			if (!(entity instanceof HasDefaults)) {
				return;
			}
			((HasDefaultsHandler) Registry.query(HasDefaultsHandler.class)
					.addKeys(entity.entityClass()).impl())
							.populateDefaults((HasDefaults) evt.getSource());
		}
	}

	/**
	 * Reads the Version field of a JSON string. Blank input, a missing field or a parse failure
	 * all give 0. A fractional number is truncated, so 2.9 gives 2.
	 */
	static int getJsonVersion(String value) {
		if (Ax.isBlank(value)) {
			return 0;
		}
		try {
			JsonObject object = Json.parse(value);
			if (!object.hasKey("Version")) {
				return 0;
			} else {
				return (int) object.getNumber("Version");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * The one abstract method that implementers supply; every handler read and write goes through
	 * it.
	 */
	RawPropertyAccessor provideRawPropertyAccessor();
}
