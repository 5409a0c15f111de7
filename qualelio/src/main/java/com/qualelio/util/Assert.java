package com.qualelio.util;

/**
 * Checks of a method's arguments and results.
 */
public class Assert {

	private Assert() {
	}

	/**
	 * Throws an IllegalArgumentException naming what is null.
	 */
	public static void notNull(Object object, String name) {
		if (object == null)
			throw new IllegalArgumentException(name + " must not be null");
	}
}
