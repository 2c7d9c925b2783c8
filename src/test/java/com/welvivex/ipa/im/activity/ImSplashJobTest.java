/*
 * Robolectric test of the IM entry flow. ImMainActivity starts IMSplashActivity, which closes
 * after an 800 ms idle. With no saved token the splash leads to IMLoginActivity, which refuses an
 * empty token with a hint toast and, given a token, saves it under loginToken in the "config"
 * preferences and closes. The say helper sends a message to user 1001, and its sender id shows
 * which user the IM service is connected as. With a token already saved, the splash connects by
 * itself and starts nothing.
 */
package com.welvivex.ipa.im.activity;

import static android.content.Context.MODE_PRIVATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.welvivex.ipa.R;
import com.welvivex.ipa.im.ImJobBase;
import com.welvivex.ipa.im.presentation.ImMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J23: the IM home opens the splash; without a saved token it leads to the login, with one it connects. */
@RunWith(RobolectricTestRunner.class)
public class ImSplashJobTest extends ImJobBase {

    @Test
    public void homeOpensSplashThenLoginSavesTokenAndConnects() throws Exception {
        ImMainActivity home = open(ImMainActivity.class, null);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(IMSplashActivity.class.getName(), next.getComponent().getClassName());
        IMSplashActivity splash = open(IMSplashActivity.class, next);
        // Moves the main looper's clock 800 ms forward, so the splash's delayed step runs.
        idle(800);
        assertTrue(splash.isFinishing());

        IMLoginActivity login = open(IMLoginActivity.class, shadowOf(splash).getNextStartedActivity());
        login.findViewById(R.id.mTextLogin).performClick();
        // An empty token gives the hint toast and leaves the login open.
        assertEquals(login.getString(R.string.im_login_token_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        ((EditText) login.findViewById(R.id.mEditToken)).setText("1004");
        login.findViewById(R.id.mTextLogin).performClick();
        assertTrue(login.isFinishing());
        assertEquals("1004", login.getSharedPreferences("config", MODE_PRIVATE).getString("loginToken", ""));
        // A sender of 1004 shows that the IM service is connected as the typed token; if the
        // service refuses the message, say returns null and this line throws.
        assertEquals("1004", say("1001", "在吗").getSenderUserId());
    }

    @Test
    public void splashWithSavedTokenConnectsAndCloses() {
        RuntimeEnvironment.getApplication().getSharedPreferences("config", MODE_PRIVATE).edit()
                .putString("loginToken", "1003").commit();
        IMSplashActivity splash = open(IMSplashActivity.class, null);
        assertEquals("1003", say("1001", "在吗").getSenderUserId());
        // The connection exists before the delay ends, while the splash is still open.
        assertFalse(splash.isFinishing());
        idle(800);
        assertTrue(splash.isFinishing());
        // With a saved token, the splash closes without leading to the login.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
