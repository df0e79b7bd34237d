/*
 * Removes a directory tree by deleting files and recursing into subdirectories before deleting the
 * directory itself; only the top directory's delete result is returned.
 */
package com.example.sunwentao.camera_record;

import java.io.File;

public class DeleteFiles {

    public boolean deleteDirectory(String path) {
        File dir = new File(path);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file.getPath());
                } else {
                    file.delete();
                }
            }
        }
        return dir.delete();
    }
}
