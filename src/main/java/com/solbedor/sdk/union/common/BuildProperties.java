/*
 * Loads the key/value pairs of the system partition's build.prop once, in the constructor, so each
 * instance keeps the file as it was at creation and lookups never read it again.
 */
package com.solbedor.sdk.union.common;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The system build.prop, read once into Properties.
 */
public class BuildProperties {

    private final Properties properties = new Properties();

    private BuildProperties() throws IOException {
        InputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
        try {
            properties.load(in);
        } finally {
            // The stream is closed even when load throws, and that IOException still reaches the
            // caller of newInstance.
            in.close();
        }
    }

    /**
     * @throws IOException when build.prop cannot be read
     */
    public static BuildProperties newInstance() throws IOException {
        return new BuildProperties();
    }

    public String getProperty(String key, String def) {
        // A key that is missing from the file gives def.
        return properties.getProperty(key, def);
    }
}
