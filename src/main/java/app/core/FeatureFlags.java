package app.core;

/**
 * The developer feature switch: when on, chat text is not filtered and the material-get buttons of
 * the production screens are shown. Off in this build.
 */
public class FeatureFlags {
	private static final FeatureFlags instance = new FeatureFlags();
	private boolean enabled = false;

	public static FeatureFlags getInstance() {
		return instance;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
