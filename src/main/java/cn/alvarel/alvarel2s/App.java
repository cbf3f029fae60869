package cn.alvarel.alvarel2s;

import android.app.Application;
import android.content.Context;

import cn.alvarel.alvarel2s.prefs.PrefsManager;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * The application: sets up the preferences and Fresco once, and hands out its context.
 */
public class App extends Application {

    /**
     * Set in onCreate, so it is null until the application object has been created.
     */
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The preferences store is set up before any screen runs. It is named after the package
        // and private to this app.
        PrefsManager.INSTANCE.init(this, getPackageName(), Context.MODE_PRIVATE);
        Fresco.initialize(this);
    }
}
