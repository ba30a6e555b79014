/*
 * Wraps one string in a new Android Bundle under the key "value" and returns it.
 */
package app.bundles;

import android.os.Bundle;

public class BundleFactory {
    public static Bundle createBundle(String syncAdapterEnabled) {
        Bundle settingsBundle = new Bundle();
        settingsBundle.putString("value", syncAdapterEnabled);
        return settingsBundle;
    }
}
