package unnamed;

import java.util.List;

/**
 * The options every preferences call carries: the preference file to use, null for the app's
 * default file. On the channel they travel as the list [fileName, useDataStore].
 */
public final class PreferencesOptions {
    public String fileName;

    public static PreferencesOptions fromList(List values) {
        PreferencesOptions options = new PreferencesOptions();
        options.fileName = (String) values.get(0);
        return options;
    }
}
