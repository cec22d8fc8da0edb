// Stand-in for the JPush push service: no push server and no delivery of its own; init starts it,
// and only then is there a registration id, made once on this device and kept in SharedPreferences.
// A custom message reaches the app as the broadcast ACTION_MESSAGE_RECEIVED with its text in
// EXTRA_MESSAGE (in the tests, the broadcast stands for the service).
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    private static boolean started;

    public static void init(Context context) {
        started = true;
    }

    public static String getRegistrationID(Context context) {
        if (!started) {
            return "";
        }
        SharedPreferences sp = context.getSharedPreferences("jpush_standin", Context.MODE_PRIVATE);
        String id = sp.getString("registration_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("registration_id", id).apply();
        }
        return id;
    }
}
