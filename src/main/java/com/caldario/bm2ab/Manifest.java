/*
 * Holds the permission name the app declares for receiving SDK broadcasts.
 */
package com.caldario.bm2ab;

public final class Manifest
{
    public static final class permission
    {
        /**
         * 接收广播的权限
         */
        public static final String KW_SDK_BROADCAST = "com.caldario.bm2ab.permission.KW_SDK_BROADCAST";
    }
}
