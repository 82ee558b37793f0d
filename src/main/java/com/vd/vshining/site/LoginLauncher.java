/*
 * Called by SuggestSitesActivity when no login token is stored.
 */
package com.vd.vshining.site;

import android.content.Context;

import com.briteria.framework.notification.NotificationCenter;

import signin.SignInService;

public class LoginLauncher {

    public static void requestLogin(final Context context) {
        SignInService.signIn(context);
        NotificationCenter.getInstance().post(new FeedbackEvent(0));
    }

}
