package jalnevia.activity.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings, by key string or by the string resource holding the key.
 */
public class ConfigManager {
    private static ConfigManager m_instance = null;

    private final Context m_context;
    private final SharedPreferences m_pref;

    private ConfigManager(Context context) {
        m_context = context;
        m_pref = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /**
     * A null context returns the instance made last, for code that has none.
     */
    public static synchronized ConfigManager getInstance(Context context) {
        if (context != null && (m_instance == null || m_instance.m_context != context.getApplicationContext()))
            m_instance = new ConfigManager(context.getApplicationContext());
        return m_instance;
    }

    public int get(String key, int def) { return m_pref.getInt(key, def); }
    public String get(String key, String def) { return m_pref.getString(key, def); }
    public boolean get(String key, boolean def) { return m_pref.getBoolean(key, def); }

    public int get(int keyId, int def) { return get(m_context.getString(keyId), def); }
    public String get(int keyId, String def) { return get(m_context.getString(keyId), def); }
    public boolean get(int keyId, boolean def) { return get(m_context.getString(keyId), def); }

    public void set(String key, int value) { m_pref.edit().putInt(key, value).apply(); }
    public void set(String key, String value) { m_pref.edit().putString(key, value).apply(); }
    public void set(String key, boolean value) { m_pref.edit().putBoolean(key, value).apply(); }

    public void set(int keyId, int value) { set(m_context.getString(keyId), value); }
    public void set(int keyId, String value) { set(m_context.getString(keyId), value); }
    public void set(int keyId, boolean value) { set(m_context.getString(keyId), value); }

    /**
     * An outside address (R.string.url_*): the value stored under the resource's name, else the
     * resource itself.
     */
    public String getUrl(int urlId) {
        return get(m_context.getResources().getResourceEntryName(urlId), m_context.getString(urlId));
    }
}
