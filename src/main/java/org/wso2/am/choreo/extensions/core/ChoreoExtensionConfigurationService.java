/*
 * Reads the extension settings once, in the constructor. The path comes from the
 * choreo.extensions.config system property, and Gson maps the file's JSON onto
 * ChoreoExtensionConfiguration, which the getter then returns.
 */
package org.wso2.am.choreo.extensions.core;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ChoreoExtensionConfigurationService {

    private ChoreoExtensionConfiguration choreoExtensionConfiguration;

    public ChoreoExtensionConfigurationService() {
        String configFile = System.getProperty("choreo.extensions.config");
        // With the property unset, nothing is read and the getter returns null.
        if (configFile != null) {
            try {
                choreoExtensionConfiguration = new Gson().fromJson(String.join("\n",
                        Files.readAllLines(Paths.get(configFile))), ChoreoExtensionConfiguration.class);
            } catch (IOException e) {
                // An unreadable file makes the constructor itself throw, as an unchecked
                // exception.
                throw new UncheckedIOException(e);
            }
        }
    }

    public ChoreoExtensionConfiguration getChoreoExtensionConfiguration() {
        return choreoExtensionConfiguration;
    }
}
