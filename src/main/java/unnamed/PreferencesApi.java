package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The shared preferences plugin's asynchronous API, one method per pigeon channel of
 * SharedPreferencesPlugin. Each call names the preference file through its options; a null
 * allow list means every key of a supported type.
 */
public interface PreferencesApi {
    void setBool(String key, boolean value, PreferencesOptions options);

    void setString(String key, String value, PreferencesOptions options);

    void setInt(String key, long value, PreferencesOptions options);

    void setDouble(String key, double value, PreferencesOptions options);

    void setEncodedStringList(String key, String value, PreferencesOptions options);

    void setDeprecatedStringList(String key, List value, PreferencesOptions options) throws IOException;

    String getString(String key, PreferencesOptions options);

    Boolean getBool(String key, PreferencesOptions options);

    Double getDouble(String key, PreferencesOptions options);

    Long getInt(String key, PreferencesOptions options);

    ArrayList getPlatformEncodedStringList(String key, PreferencesOptions options);

    StringListResult getStringList(String key, PreferencesOptions options);

    void clear(List allowList, PreferencesOptions options);

    Map getAll(List allowList, PreferencesOptions options);

    List getKeys(List allowList, PreferencesOptions options);
}
