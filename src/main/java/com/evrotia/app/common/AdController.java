package com.evrotia.app.common;

import android.content.Context;

import com.evrotia.app.adcache.AdManager;
import com.evrotia.app.adcache.StartupAdLoader;

/**
 * The helper the splash and the news list get: it keeps the ads loaded (the splash's startup ad
 * among them) and, as a ListLoader, tells the list whether its cache is stale.
 */
public class AdController extends ListLoader implements StartupHelper {

	private AdController(Context context) {
		super(context);
	}

	public static AdController getInstance(Context context) {
		return new AdController(context);
	}

	/** Runs once the host's layout is set: starts the ad loaders if nothing has yet. */
	public void afterSetContentView() {
		if (AdManager.getBannerLoader() == null) {
			AdManager.initialize(context);
		}
	}

	/** Fetches the startup ads again, so that the next start has fresh ones to show. */
	@Override
	public void prepare() {
		StartupAdLoader loader = AdManager.getBannerLoader();
		if (loader != null) {
			loader.load();
		}
	}
}
