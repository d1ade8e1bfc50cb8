/*
 * Stand-in for Vitamio's io.vov.vitamio.VitamioInstaller: the player here is android.media's, so
 * the plug-in check always finds it present.
 */
package io.vov.vitamio;

import android.content.Context;

public class VitamioInstaller {

	public static class VitamioNotCompatibleException extends Exception {
	}

	public static class VitamioNotFoundException extends Exception {
	}

	/** The plug-in package that suits this device. */
	public static String getCompatiblePackage() {
		return "io.vov.vitamio";
	}

	/** Returns the plug-in's package; it is always present. */
	public static String checkVitamioInstallation(Context context)
			throws VitamioNotCompatibleException, VitamioNotFoundException {
		return getCompatiblePackage();
	}
}
