/*
 * Stand-in for the mPaaS framework's launcher agent (host framework, not served): one per
 * Application. It holds the Application and the micro application context (the service registry),
 * and when it starts it adds the resources of each bundle the build made (mpaas-bundles/ on the
 * class path) to the Application's resources, as the bundle framework does.
 */
package com.alipay.mobile.framework;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class LauncherApplicationAgent {
    private static final String TAG = "LauncherApplicationAgent";
    private static LauncherApplicationAgent instance;

    private final Application application;
    private final MicroApplicationContext microApplicationContext = new MicroApplicationContext();

    private LauncherApplicationAgent(Application application) {
        this.application = application;
        loadBundles();
    }

    public static synchronized LauncherApplicationAgent getInstance() {
        Application current = currentApplication();
        // a new Application (a new process) starts a new framework
        if (instance == null || instance.application != current) {
            instance = new LauncherApplicationAgent(current);
        }
        return instance;
    }

    public Application getApplicationContext() {
        return application;
    }

    public MicroApplicationContext getMicroApplicationContext() {
        return microApplicationContext;
    }

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no application", e);
        }
    }

    /** Copies each listed bundle out of the class path and adds it to the app's AssetManager. */
    private void loadBundles() {
        ClassLoader loader = LauncherApplicationAgent.class.getClassLoader();
        InputStream index = loader.getResourceAsStream("mpaas-bundles/index");
        if (index == null) {
            return;
        }
        File dir = application.getDir("bundles", Context.MODE_PRIVATE);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(index, "UTF-8"))) {
            String name;
            while ((name = reader.readLine()) != null) {
                if (name.trim().isEmpty()) {
                    continue;
                }
                File file = new File(dir, name.trim() + ".ap_");
                try (InputStream in = loader.getResourceAsStream("mpaas-bundles/" + file.getName());
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                AssetManager assets = application.getAssets();
                AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, file.getAbsolutePath());
                Log.d(TAG, "bundle loaded: " + name);
            }
        } catch (Exception e) {
            Log.e(TAG, "bundle loading failed", e);
        }
    }
}
