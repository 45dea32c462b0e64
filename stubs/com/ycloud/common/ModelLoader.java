/*
 * Stand-in for the com.ycloud video SDK (not served by any registry): a plain replacement written
 * from the calls of this app. It replaces the SDK class of the same name.
 */
package com.ycloud.common;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the detection models (segmentation, face) the effects use; keeps the files that exist.
 */
public class ModelLoader {
    private static final ModelLoader INSTANCE = new ModelLoader();
    private final List<String> models = new ArrayList<>();

    public static ModelLoader getInstance() {
        return INSTANCE;
    }

    public synchronized void loadModels(String[] modelPaths) {
        if (modelPaths == null) {
            return;
        }
        for (String path : modelPaths) {
            if (path != null && new File(path).isFile() && !models.contains(path)) {
                models.add(path);
            }
        }
    }
}
