// Stand-in for the JPush SDK's cn.jpush.android.api.JPushInterface: no push service is run; the
// static calls only keep what they are told (stopped or not, the alias).
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    private static boolean sPushStopped = false;
    private static String sAlias;

    public static void resumePush(Context context) {
        sPushStopped = false;
    }

    public static void stopPush(Context context) {
        sPushStopped = true;
    }

    public static boolean isPushStopped(Context context) {
        return sPushStopped;
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void setAlias(Context context, int sequence, String alias) {
        sAlias = alias;
    }

    public static void deleteAlias(Context context, int sequence) {
        sAlias = null;
    }

    public static String getAlias() {
        return sAlias;
    }
}
