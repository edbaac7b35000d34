// Stand-in for Firebase Remote Config: its server is a properties file on this machine, named by the system
// property "remoteconfig.server". A fetch succeeds when that server is set and readable, and activates its
// values; with none set it fails, as offline. A key that the active values lack reads "".
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private final Properties active = new Properties();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    }

    public Task<Boolean> fetchAndActivate() {
        String server = System.getProperty("remoteconfig.server");
        if (server == null) {
            return new Task<>(false);
        }
        Properties fetched = new Properties();
        try (Reader in = new FileReader(server)) {
            fetched.load(in);
        } catch (IOException e) {
            return new Task<>(false);
        }
        active.clear();
        active.putAll(fetched);
        return new Task<>(true);
    }

    public String getString(String key) {
        return active.getProperty(key, "");
    }
}
