// Stand-in for RongCloud's push client (io.rong.push.RongPushClient): there is no push vendor
// here, so registration does nothing.
package io.rong.push;

import android.content.Context;

public class RongPushClient {

    public static void registerHWPush(Context context) {
    }

    public static void registerMiPush(Context context, String appId, String appKey) {
    }
}
