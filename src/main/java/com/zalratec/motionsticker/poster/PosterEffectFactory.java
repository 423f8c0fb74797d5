package com.zalratec.motionsticker.poster;

import java.util.HashMap;
import java.util.Map;

/**
 * Effect factory that generates effect instance according to specified
 * effect tag.
 */
public class PosterEffectFactory {

	// A registry map for all supported effects.
	private static final Map<String, Class<? extends PosterEffect>> effectRegistry = 
			new HashMap<String, Class<? extends PosterEffect>>() {
		// Disable IDE serial id warning.
		private static final long serialVersionUID = -4215192030410560547L;
	};

	/**
	 * Factory method to generate a specific effect class according to specified effect tag. 
	 *
	 * @param effect Effect tag.
	 * @return Instantiated effect class.
	 */
	public static PosterEffect createEffect(final String effect) {
		// A null or empty tag returns null without a registry lookup.
		if (effect == null || effect.length() == 0)
			return null;

		PosterEffect instance = null;
		try {
			// The tag is lowercased before lookup, so registry keys must be lowercase. An
			// unregistered tag ends up as a null instance through the NullPointerException catch.
			instance = effectRegistry.get(effect.toLowerCase()).newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return instance;
	}
}
