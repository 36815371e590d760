/*
 * Holds the latest app version number and an upgrade-necessity code, both read from a JSON object.
 */
package ir.mivinor.ostadyar.models;

import org.json.JSONException;
import org.json.JSONObject;

public class AppLastVersion {
    private int appVersion;
    private int upgradeNecessity;

    private AppLastVersion(int appVersion, int upgradeNecessity) {
        this.appVersion = appVersion;
        this.upgradeNecessity = upgradeNecessity;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public int getUpgradeNecessity() {
        return upgradeNecessity;
    }

    /**
     * Returns null when either "version" or "upgradeNecessity" is missing or cannot be read as an
     * int, so callers must check for null.
     */
    public static AppLastVersion fromJson(JSONObject jsonObject) {
        try {
            // get version and upgradeNecessity
            int version = jsonObject.getInt("version");
            int upgradeNecessity = jsonObject.getInt("upgradeNecessity");

            // return our app last version
            return new AppLastVersion(version, upgradeNecessity);

        } catch (JSONException e) {
            return null;
        }
    }
}
