package cn.alvarel.alvarel2s;

/**
 * The application under Robolectric: a device gives Fresco a native library folder, Robolectric
 * leaves it unset.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        // This must come before super.onCreate, so the folder is already set when the app starts
        // up.
        getApplicationInfo().nativeLibraryDir = getCacheDir().getPath();
        super.onCreate();
    }
}
