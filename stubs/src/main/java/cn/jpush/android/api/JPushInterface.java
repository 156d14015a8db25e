// A plain stand-in for the JPush push-service client's JPushInterface: the app reports its screens' resume and
// pause to it; here that does nothing.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
