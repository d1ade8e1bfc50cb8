package com.google.analytics.tracking.android;

import android.content.Context;
import android.text.TextUtils;

/**
 * A config source which reads values from application resources.
 */
class ParameterLoaderImpl implements ParameterLoader {

	private final Context ctx;

	/**
	 * Keeps only the application context, so the held reference does not pin an Activity.
	 */
	public ParameterLoaderImpl(final Context context) {
		if (context == null) {
			throw new NullPointerException("Context cannot be null");
		}
		this.ctx = context.getApplicationContext();
	}

	/**
	 * Gets the Android resource ID of the given resource type and name.
	 *
	 * @param resourceName
	 *            the resource name to get
	 * @param resourceType
	 *            the resource type to get.
	 * @return the resource ID, or {@code 0} if it was not found
	 */
	private int getResourceIdForType(final String resourceName,
			final String resourceType) {
		// getIdentifier returns 0 for unknown names, and every getter below treats 0 as not found.
		return ctx == null ? 0 : ctx.getResources().getIdentifier(
				resourceName, resourceType, ctx.getPackageName());
	}

	/**
	 * Gets a String resource by name.
	 *
	 * @param name
	 *            the resource name to get
	 * @return the String resource value
	 */
	@Override
	public String getString(String name) {
		int id = getResourceIdForType(name, "string");
		return id == 0 ? null : ctx.getString(id);
	}

	/**
	 * Gets a boolean resource by name.
	 *
	 * @param name
	 *            the resource name to get
	 * @return the boolean resource value
	 */
	@Override
	public boolean getBoolean(String name) {
		int id = getResourceIdForType(name, "bool");
		// Only the text "true" in any case counts; any other text or a missing resource gives
		// false.
		return id == 0 ? false : "true".equalsIgnoreCase(ctx.getString(id));
	}

	/**
	 * Gets an integer resource by name.
	 *
	 * @param name
	 *            the resource name to get
	 * @param defaultValue
	 *            default value if the integer is not found
	 * @return the integer resource value
	 */
	@Override
	public int getInt(String name, int defaultValue) {
		int id = getResourceIdForType(name, "integer");
		int value = defaultValue;
		if (id != 0) {
			try {
				// "42" parses, but "4.2" or " 42" throws and leaves defaultValue in place.
				value = Integer.parseInt(ctx.getString(id));
			} catch (NumberFormatException e) {
				Log.w("NumberFormatException parsing "
						+ ctx.getString(id));
			}
		}
		return value;
	}

	/**
	 * Gets a Double value resource by name.
	 *
	 * @param name
	 *            the resource name to get
	 * @return the double resource value
	 */
	@Override
	public Double getDoubleFromString(String name) {
		String value = getString(name);
		Double result = null;
		// An empty or missing string gives null without attempting a parse.
		if (!TextUtils.isEmpty(value)) {
			try {
				result = Double.parseDouble(value);
			} catch (NumberFormatException e) {
				Log.w("NumberFormatException parsing " + value);
			}
		}
		return result;
	}
}
