/*
 * ApiRequests.login's callback stores the token and then asks for the user's profile. signIn
 * sleeps and idles the main looper until AppPrefs reports a login, giving up after 500 rounds.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sysato.tv.helper.UserInfoManager;
import com.sysato.tv.settings.AppPrefs;
import com.sysato.tv.tvsdk.truecolor.api.ApiRequests;
import com.sysato.tv.tvsdk.truecolor.modules.ApiUserLogin;

/** Signs an account in through the app's own calls (the SDK's login request, then the profile the app keeps). */
public final class Accounts {
    private Accounts() {
    }

    public static void signIn(final Context context, String account, String password) throws InterruptedException {
        ApiRequests.login(account, password, response -> {
            AppPrefs.setUserToken(context, ((ApiUserLogin) response.data).token);
            UserInfoManager.fetchUserInfo(context, null);
        });
        for (int i = 0; i < 500 && !AppPrefs.isLoggedIn(context); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // When the loop ran out, the sign-in counts as failed, and the account is named in the
        // error.
        if (!AppPrefs.isLoggedIn(context)) {
            throw new AssertionError("sign-in of " + account + " did not complete");
        }
    }
}
