/*
 * Splits a JSON-valued property into a defaults part and a custom part, and joins them back
 * together. The JSON holds named stanzas inside a container found by the configurator's stanzas
 * path. demuxAndPersist loads the current defaults from the registered DefaultValuesProvider and
 * removes from the custom side every stanza identical to a current or historical default. It then
 * writes both parts under suffixed keys, while getMuxed overlays the custom stanzas on the
 * defaults to rebuild the full value. A plain unsuffixed property, when present, wins on read and
 * is replaced by the two parts after a successful write.
 */
package com.zalrito.mobilitylab.cs.persistent;

import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.common.client.util.AlcinaCollectors;
import cc.alcina.framework.common.client.util.Ax;
import cc.alcina.framework.common.client.util.TextUtils;

import com.zalrito.common.util.Log;
import com.google.common.base.Preconditions;
import com.google.gwt.core.client.GWT;

import elemental.json.Json;
import elemental.json.JsonObject;
import elemental.json.JsonValue;
import elemental.json.impl.JsonUtil;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

public class CustomPropertyMuxer {
	public interface CustomPropertyMuxerInfo {
		String getStanzasPath();

		boolean isClearNonVariant();
	}

	/**
	 * Names the three storage keys of one property: for propertyName "layout", custom is
	 * "layout.custom", defaults is "layout.defaults" and non_variant is plain "layout".
	 */
	static enum Variant {
		custom, defaults, non_variant;
		public String rawKey(String root) {
			switch (this) {
			case custom:
			case defaults:
				return Ax.format("%s.%s", root, this.toString());
			case non_variant:
				return root;
			}
			// Unreachable for the three constants, but javac needs it because the switch does not
			// count as exhaustive.
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Walks the slash-separated path from the root; "/a/b" splits into "", "a" and "b", and the
	 * empty part is skipped. The walk returns null at the first missing key, and returns root
	 * itself for an empty path.
	 */
	static JsonObject getForPath(JsonObject root, String path) {
		JsonObject cursor = root;
		for (String part : path.split("/")) {
			if (part.isEmpty()) {
				continue;
			}
			if (!cursor.hasKey(part)) {
				return null;
			}
			cursor = cursor.getObject(part);
		}
		return cursor;
	}

	/**
	 * Both branches indent by 2, so output from compiled script and from the JVM compares equal
	 * once whitespace is normalised.
	 */
	static String stringify(JsonValue node) {
		if (GWT.isScript()) {
			return stringify0(node);
		} else {
			return JsonUtil.stringify(node, 2);
		}
	}

	private static native String stringify0(JsonValue node)/*-{
		return JSON.stringify(node, null, 2);
	}-*/;

	class Mux {
		JsonStanzas defaults;

		JsonStanzas custom;

		/**
		 * Both sides start as parsed "{}", so a Mux always has non-null stanza lists even when
		 * nothing is loaded into one side.
		 */
		public Mux(CustomPropertyMuxerInfo configurator) {
			defaults = JsonStanzas.parse(configurator, "{}");
			custom = JsonStanzas.parse(configurator, "{}");
		}

		public String merge() {
			return custom.overlay(defaults);
		}
	}

	/**
	 * Returns null on success, or the caught exception after logging it; on failure a present
	 * newValue is still saved under the unsuffixed key, so the user's value is kept.
	 */
	public Exception demuxAndPersist(CustomPropertyMuxerInfo configurator,
			String categoryName, HasDefaults.RawPropertyAccessor t,
			String propertyName, Optional<String> newValue) {
		Mux mux = new Mux(configurator);
		try {
			HasDefaults.DefaultValuesProvider defaultValuesProvider = Registry
					.impl(HasDefaults.DefaultValuesProvider.class);
			mux.defaults = JsonStanzas
					.parse(configurator,
							defaultValuesProvider.getCurrentPropertyValues(
									categoryName).get(propertyName));
			// An existing unsuffixed value becomes the custom starting point unless the
			// configurator asks to clear it, in which case custom stays "{}".
			if (t.hasProperty(Variant.non_variant.rawKey(propertyName))) {
				if (!configurator.isClearNonVariant()) {
					mux.custom = JsonStanzas.parse(configurator, t
							.getRawPropertyValue(Variant.non_variant
									.rawKey(propertyName)));
				}
			} else {
				if (t.hasProperty(Variant.custom.rawKey(propertyName))) {
					mux.custom = JsonStanzas.parse(configurator,
							t.getRawPropertyValue(Variant.custom
									.rawKey(propertyName)));
				}
			}
			if (newValue.isPresent()) {
				// A new value replaces whatever custom content was loaded above.
				mux.custom = JsonStanzas.parse(configurator, newValue.get());
			}
			mux.custom.removeNonStanzaNodes();
			// Stanzas equal to the current defaults, compared by their stringified JSON, are
			// dropped, followed by those equal to any historical default, so only real
			// customisations stay in custom.
			mux.custom.removeIdenticalStanzas(mux.defaults);
			defaultValuesProvider.getHistoricalValues(categoryName,
					propertyName)
					.forEach(
							json -> mux.custom.removeIdenticalStanzas(JsonStanzas
									.parse(configurator, json)));
			// only commit if reconstruct==v
			if (t.hasProperty(Variant.non_variant.rawKey(propertyName))) {
				// Both sides are re-parsed from JSON because overlay writes into the defaults it
				// is given, which would otherwise alter mux.defaults before it is persisted.
				String reconstructed = JsonStanzas.parse(configurator,
						mux.custom.toJson()).overlay(
						JsonStanzas.parse(configurator, mux.defaults.toJson()));
				String newProperty = stringify(Json.parse(newValue.orElse(t.getRawPropertyValue(
						Variant.non_variant.rawKey(propertyName)))));
				// Because && binds tighter than ||, this passes when clearing with no new value,
				// or when the rebuilt JSON matches the expected value after whitespace
				// normalisation; otherwise it throws and reaches the catch before anything is
				// deleted.
				Preconditions.checkState(configurator.isClearNonVariant()
						&& !newValue.isPresent() || TextUtils.normalizeWhitespaceAndTrim(
						reconstructed).equals(
						TextUtils.normalizeWhitespaceAndTrim(newProperty)));
				// The unsuffixed key is removed only after the check passes, so a read then falls
				// through to merging the two parts.
				t.deleteProperty(Variant.non_variant.rawKey(propertyName));
			}
			t.setRawPropertyValue(Variant.defaults.rawKey(propertyName),
					mux.defaults.toJson());
			t.setRawPropertyValue(Variant.custom.rawKey(propertyName),
					mux.custom.toJson());
		} catch (Exception e) {
			Log.getInstance().logError(
					Ax.format("Issue demuxing %s - %s - %s", t, propertyName,
							newValue), e);
			if (newValue.isPresent()) {
				// unable to demux, so store the new value as the non-variant
				// property
				String key = Variant.non_variant.rawKey(propertyName);
				t.setRawPropertyValue(key, newValue.get());
			}
			return e;
		}
		return null;
	}

	public String getMuxed(CustomPropertyMuxerInfo configurator,
			HasDefaults.RawPropertyAccessor t, String propertyName) {
		return getMuxed(configurator, t, propertyName, false);
	}

	/**
	 * The public overload always passes false, so an unsuffixed value is returned unchanged
	 * whenever it exists.
	 */
	private String getMuxed(CustomPropertyMuxerInfo configurator,
			HasDefaults.RawPropertyAccessor t, String propertyName,
			boolean bypassCheckForNonVariant) {
		Mux mux = new Mux(configurator);
		if (!bypassCheckForNonVariant
				&& t.hasProperty(Variant.non_variant.rawKey(propertyName))) {
			return t.getRawPropertyValue(Variant.non_variant
					.rawKey(propertyName));
		}
		mux.defaults = JsonStanzas
				.parse(configurator,
						t.getRawPropertyValue(Variant.defaults
								.rawKey(propertyName)));
		mux.custom = JsonStanzas.parse(configurator,
				t.getRawPropertyValue(Variant.custom.rawKey(propertyName)));
		return mux.merge();
	}

	static class JsonStanza {
		private String key;

		private JsonValue node;

		public JsonStanza(String key, JsonValue node) {
			this.key = key;
			this.node = node;
		}

		public String getKey() {
			return this.key;
		}

		public String toJson() {
			return stringify(node);
		}
	}

	static class JsonStanzas {
		public static JsonStanzas parse(CustomPropertyMuxerInfo configurator,
				String json) {
			JsonStanzas list = new JsonStanzas(configurator, json);
			list.parse();
			return list;
		}

		private JsonObject root;

		Map<String, JsonStanza> stanzas = new LinkedHashMap<String, CustomPropertyMuxer.JsonStanza>();

		private JsonStanzas(CustomPropertyMuxerInfo configurator, String json) {
			this.configurator = configurator;
			this.json = json;
		}

		private CustomPropertyMuxerInfo configurator;

		private JsonObject getStanzasContainer() {
			JsonObject stanzasContainer = getForPath(root,
					configurator.getStanzasPath());
			// A non-empty document without the stanza container is rejected; an empty "{}" yields
			// null, which callers treat as having no stanzas.
			if (root.keys().length > 0 && stanzasContainer == null) {
				throw new UnsupportedOperationException();
			}
			return stanzasContainer;
		}

		/**
		 * Writes each custom stanza into the container of the given defaults, replacing same-key
		 * entries, and returns the JSON of that mutated defaults object.
		 */
		public String overlay(JsonStanzas defaults) {
			stanzas.values().forEach(
					stanza -> defaults.getStanzasContainer().put(stanza.key,
							stanza.node));
			return defaults.toJson();
		}

		private String json;

		/**
		 * When the container is absent, stanzas stays the empty map set at construction.
		 */
		private void parse() {
			this.root = Json.parse(json);
			if (getStanzasContainer() != null) {
				JsonObject container = getStanzasContainer();
				this.stanzas = Arrays.stream(container.keys())
						.map(key -> new JsonStanza(key, container.get(key)))
						.collect(AlcinaCollectors.toKeyMap(JsonStanza::getKey));
			}
		}

		public void removeIdenticalStanzas(JsonStanzas defaults) {
			if (getStanzasContainer() == null) {
				return;
			}
			// The stanzas are copied to a list first so that entries can be removed from the map
			// while iterating; each match is removed from both the map and the JSON tree, so
			// toJson reflects the change.
			stanzas.values()
					.stream()
					.collect(Collectors.toList())
					.stream()
					.filter(stanza -> defaults.stanzas.containsKey(stanza.key)
							&& Objects.equals(stanza.toJson(),
									defaults.stanzas.get(stanza.key).toJson()))
					.forEach(stanza -> {
						stanzas.remove(stanza.key);
						getStanzasContainer().remove(stanza.key);
					});
		}

		/**
		 * Keeps only the top-level keys whose "/key" occurs in the stanzas path; for the path
		 * "/config/stanzas", "config" is kept and "meta" is removed. The test is a substring match
		 * on the path.
		 */
		public void removeNonStanzaNodes() {
			if (getStanzasContainer() == root) {
				// stanzas sit at the root, so every node is a stanza
				return;
			}
			for (String key : root.keys()) {
				String path = "/" + key;
				if (!configurator.getStanzasPath().contains(path)) {
					root.remove(key);
				}
			}
		}

		public String toJson() {
			return stringify(this.root);
		}
	}
}
