package com.normelin.uml.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The attributes or operations of a classifier handle. A new or reset list has not been loaded
 * from the language element yet (isReset); update loads it.
 */
public class FeatureList<F extends Feature> extends ElementList<F> {

	private boolean reset = true;

	public FeatureList(IElement parent, String attributeName) {
		super(parent, attributeName);
	}

	/**
	 * True until the list is loaded from the language element by update, and again after reset.
	 */
	public boolean isReset() {
		return reset;
	}

	/**
	 * Empties the list and marks it not loaded.
	 */
	public void reset() {
		clear();
		reset = true;
	}

	/**
	 * The feature with the given key (Feature.key()), or null.
	 */
	public F find(String key) {
		for (F feature : this) {
			if (key == null ? feature.key() == null : key.equals(feature.key())) {
				return feature;
			}
		}
		return null;
	}

	/**
	 * Loads the features read from the language element. A feature already in the list with the
	 * same key keeps its instance and takes the new values; the others are removed or added, so
	 * listeners only hear of real changes. The order becomes the order given.
	 */
	public void update(Collection<? extends F> features) {
		Map<String, F> existing = new HashMap<String, F>();
		for (F feature : new ArrayList<F>(this)) {
			existing.put(feature.key(), feature);
		}
		Map<String, F> kept = new HashMap<String, F>();
		for (F feature : features) {
			F old = existing.get(feature.key());
			if (old != null) {
				kept.put(feature.key(), old);
			}
		}
		for (F feature : new ArrayList<F>(this)) {
			if (kept.get(feature.key()) != feature) {
				remove(feature);
			}
		}
		int index = 0;
		for (F feature : features) {
			F old = kept.get(feature.key());
			if (old == null) {
				add(index, feature);
			} else {
				old.assign(feature);
				int oldIndex = indexOf(old);
				if (oldIndex != index) {
					move(oldIndex, index);
				}
			}
			index++;
		}
		reset = false;
	}
}
