// Plain stand-in for Appirater (an app-store rating prompt; the library is not served): does nothing visible.
package com.sbstrm.appirater;

import android.content.Context;

public class Appirater {
    public static void appLaunched(Context context) {
    }
}
