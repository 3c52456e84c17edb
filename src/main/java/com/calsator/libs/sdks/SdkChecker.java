package com.calsator.libs.sdks;

import com.calsator.libs.config.ErrorCode;

/**
 * The check every public entry makes first: that the libraries the ads are shown with load in
 * this app. The views load every image through Glide 4.9 (CustomTarget came with it), and Glide
 * binds each request to its Activity through the support fragment library.
 */
public class SdkChecker {

    private static final String[] REQUIRED_CLASSES = {
            "com.bumptech.glide.Glide",
            "com.bumptech.glide.request.target.CustomTarget",
            "android.support.v4.app.FragmentActivity",
    };

    /**
     * Null when the library can work, else LIBRARY_MISSING.
     */
    public static ErrorCode check() {
        for (String name : REQUIRED_CLASSES) {
            try {
                Class.forName(name, false, SdkChecker.class.getClassLoader());
            } catch (ClassNotFoundException | LinkageError e) {
                return ErrorCode.LIBRARY_MISSING;
            }
        }
        return null;
    }
}
