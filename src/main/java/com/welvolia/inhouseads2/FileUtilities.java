/*
 * Maps ad URLs to files in an AmaCP folder under the app's files directory. A cached file is named
 * by the URL's last path segment, or by an empty string when there is none, and an empty name
 * gives the folder itself.
 */
package com.welvolia.inhouseads2;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileUtilities {

    public static void MakeSureDirectoryExists(Context context) {
        new File(GetFullLocalPathLink(context, "")).mkdirs();
    }

    public static String GetFileNameFromURL(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        return name == null ? "" : name;
    }

    public static boolean CheckFileExist(Context context, String name) {
        return new File(GetFullLocalPathLink(context, name)).isFile();
    }

    public static String GetFullLocalPathLink(Context context, String name) {
        return context.getFilesDir().getPath() + "/AmaCP/" + name;
    }

    public static String GetVideoCacheFile(String url) {
        return GetFileNameFromURL(url);
    }
}
