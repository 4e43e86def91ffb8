package app.startup;

import android.app.Application;
import android.content.Context;

import app.config.AppSettings;

public final class SdkApplication extends Application {
    public static Context context;
    public static boolean enabled;
    public static boolean ready;
    public static boolean isNotifyWebView;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        AppSettings.load(this);
    }
}
