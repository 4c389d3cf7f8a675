package com.ibm.mqe;

import java.io.InputStream;
import java.util.Properties;

/**
 * The texts of a properties file on the class path. A language file that is absent falls back
 * to the same name without its _language suffix.
 */
class MQeResourceBundle {

    /** version number variable */
    public static short[] version = {2, 0, 2, 6};

    /** The texts, by key. */
    private final Properties texts = new Properties();

    /**
     * Read the texts of a properties file on the class path.
     * @param path the file's path, such as properties/AdminDescBundle_fr.properties
     */
    MQeResourceBundle(String path) {
        InputStream in = MQeResourceBundle.class.getClassLoader().getResourceAsStream(path);
        int suffix = path.lastIndexOf('_');
        if (in == null && suffix > path.lastIndexOf('/'))
            in = MQeResourceBundle.class.getClassLoader().getResourceAsStream(
                path.substring(0, suffix) + path.substring(path.lastIndexOf('.')));
        if (in != null) {
            try {
                texts.load(in);
                in.close();
            } catch (java.io.IOException e) {
                MQeTrace.trace(this, (short) -19300, 32769L, e);
            }
        }
    }

    /**
     * Get the text of a key.
     * @param key the key
     * @return the text, or "" when the key is absent
     */
    String getString(String key) {
        return texts.getProperty(key, "");
    }
}
