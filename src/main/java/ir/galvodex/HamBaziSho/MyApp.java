/*
 * Application that installs multidex before anything else runs, then in onCreate stores itself as
 * the static instance and creates the app directories; getInstance returns null until onCreate has
 * run.
 */
package ir.galvodex.HamBaziSho;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import ir.galvodex.HamBaziSho.utils.FileUtils;

public class MyApp extends Application {
    private static MyApp instance;

    public static MyApp getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        FileUtils.createAppDirectories();
    }
}
