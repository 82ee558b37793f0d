/*
 * Stand-in for the sign-in service that LoginLauncher hands off to (it is not in the tree): signs the
 * user in at once under a new random token and stores it as "token_key" in the app's preferences,
 * where SuggestSitesActivity and FeedbackParams read it.
 */
package signin;

import android.content.Context;

import java.util.UUID;

import app.common.base.util.PreferenceUtils;

public final class SignInService {
    private SignInService() {
    }

    public static void signIn(Context context) {
        PreferenceUtils.putString(context, "token_key", UUID.randomUUID().toString());
    }
}
