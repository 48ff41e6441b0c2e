/*
 * Filters a directory listing down to image files by extension.
 */
package com.iflytek.ahxf.activity;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 仅含PreviewActivity所用的图片文件过滤器
 */
public class CameraFilmActivity {

    public static class FilterPictrue implements FilenameFilter {
        @Override
        public boolean accept(File dir, String filename) {
            // Ignores case and needs a name before the dot: "A.JPG" passes, ".png" does not.
            return filename.matches("(?i).+\\.(jpg|jpeg|png|bmp|gif)");
        }
    }
}
