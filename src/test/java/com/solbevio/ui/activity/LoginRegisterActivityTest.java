package com.solbevio.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.bradalin.cloudservice.AC;
import com.bradalin.utils.PreferencesUtils;
import com.solbevio.ui.AppTest;
import com.solbevio.ui.R;
import com.solbevio.ui.dialog.TokenDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A1: start, register, log in; a token error sends the user back to log in.
 */
public class LoginRegisterActivityTest extends AppTest {
    private static final String ACCOUNT = "13800000001";
    private static final String PASSWORD = "secret1";

    @Test
    public void launcherRegistersAndLogsIn() throws Exception {
        // nobody logged in: the launcher opens the login screen and closes
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Reading the started intent takes it off the shadow's queue.
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginRegisterActivity.class.getName(), toLogin.getComponent().getClassName());
        assertEquals(0, toLogin.getIntExtra("type", -1));
        assertTrue(main.isFinishing());

        // an empty field is refused with a message
        LoginRegisterActivity login = Robolectric.buildActivity(LoginRegisterActivity.class, toLogin).setup().get();
        // The account is checked before the password: an empty account first, then an account with
        // no password.
        login.findViewById(R.id.submitBto).performClick();
        assertEquals(login.getString(R.string.loginAccountEmptyTip), ShadowToast.getTextOfLatestToast());
        type(login, R.id.accountEdit, ACCOUNT);
        login.findViewById(R.id.submitBto).performClick();
        assertEquals(login.getString(R.string.loginPwdTip), ShadowToast.getTextOfLatestToast());
        // Neither refusal starts another screen.
        assertNull(shadowOf(login).getNextStartedActivity());

        // register (the title bar's right text switches to it) with the code the cloud "sent"
        login.findViewById(R.id.titleRightText).performClick();
        type(login, R.id.accountEdit, ACCOUNT);
        login.findViewById(R.id.getVerifBto).performClick();
        String sent = login.getString(R.string.loginVerifSent);
        // The cloud holds a code for the account only after this request, so wait for the sent
        // toast before reading it.
        waitUntil(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
        type(login, R.id.passwordEdit, PASSWORD);
        type(login, R.id.verifyEdit, cloud.verifyCodeSentTo(ACCOUNT));
        assertSubmitOpensMainScreen(login);

        // log out; logging in with the new account reaches the main screen
        AC.accountMgr().logout();
        // The same intent reopens the login screen in type 0.
        login = Robolectric.buildActivity(LoginRegisterActivity.class, toLogin).setup().get();
        type(login, R.id.accountEdit, ACCOUNT);
        type(login, R.id.passwordEdit, PASSWORD);
        assertSubmitOpensMainScreen(login);

        // logged in, the launcher shows the main screen with the device list
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Once logged in, the launcher starts nothing else.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNotNull(main.findViewById(R.id.deviceRecyclerView));
    }

    @Test
    public void tokenErrorGoesBackToLogin() throws Exception {
        signUp(ACCOUNT, PASSWORD);
        // a corrupted token: the cloud refuses the signature (3514)
        PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "ac_private_token", "corrupted");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both checks are needed: the dialog may exist before it is shown.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof TokenDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tokenSureBto).performClick();
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginRegisterActivity.class.getName(), toLogin.getComponent().getClassName());
        assertEquals(0, toLogin.getIntExtra("type", -1));
        assertTrue(main.isFinishing());
        // Confirming also dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    /**
     * Submits; the answer either opens the main screen or shows a toast.
     */
    private void assertSubmitOpensMainScreen(Activity login) throws Exception {
        // Counted before the click so that an earlier toast cannot end the wait below.
        int toasts = ShadowToast.shownToastCount();
        login.findViewById(R.id.submitBto).performClick();
        // This ends on either outcome; a refusal starts nothing and fails the next assertion with
        // its toast.
        waitUntil(() -> login.isFinishing() || ShadowToast.shownToastCount() > toasts);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertNotNull("not logged in: " + ShadowToast.getTextOfLatestToast(), next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AC.accountMgr().isLogin());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
