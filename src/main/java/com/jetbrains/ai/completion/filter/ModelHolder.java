/*
 * Opens the bundled model archive from the classpath, raising a checked FileNotFoundException
 * instead of returning null when the resource is absent.
 */
package com.jetbrains.ai.completion.filter;

import java.io.FileNotFoundException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

public class ModelHolder {
    public static final String RESOURCE_PATH = "filter-commit-message-0.0.1.zip";

    @NotNull
    public static InputStream getStream() throws FileNotFoundException {
        InputStream result = ModelHolder.class.getClassLoader().getResourceAsStream(RESOURCE_PATH);
        if (result == null) {
            throw new FileNotFoundException(RESOURCE_PATH);
        }

        // The caller owns this stream and must close it.
        return result;
    }
}
