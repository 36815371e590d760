/*
 * Callback pair for an app-version lookup: one form receives the loaded version, the other
 * receives failure messages.
 */
package ir.mivinor.ostadyar.activities;

import ir.mivinor.ostadyar.models.AppLastVersion;

public interface AppLastVersionClient {

    void onAppLastVersionLoadingFinished(AppLastVersion appLastVersion);

    void onAppLastVersionLoadingFinished(String message, String detailMessage);

}
