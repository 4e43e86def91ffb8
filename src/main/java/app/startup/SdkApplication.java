/*
 * Loads AppSettings at process start and keeps the application context, so settings are ready
 * before any screen reads them.
 */
package app.startup;

import android.app.Application;
import android.content.Context;

import app.config.AppSettings;

public final class SdkApplication extends Application {
    public static Context context;
    public static boolean enabled;
    public static boolean ready;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        AppSettings.load(this);
    }
}
