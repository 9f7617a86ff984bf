/*
 * Robolectric tests of registration, login and logout, driven through the real screens, with each
 * test starting from Host.setUp. Helpers type into fields, read texts, open the login form from
 * the drawer, and run a full login that returns the restarted main screen; FavoritesTest also uses
 * that login. The tests cover the captcha retry path, the site's messages for a refused
 * registration and a wrong password, and what the drawer, preferences and listing query hold when
 * logged in and logged out.
 */
package com.jalrira.stalkerg.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import site.SiteStandIn;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static AuthActivity openLogin(MainActivity main) {
        Host.click(Host.drawer(main), R.id.action_auth);
        // The drawer click only records the intent it starts. The form is then built from that
        // intent and run through setup.
        return Robolectric.buildActivity(AuthActivity.class, Host.started(main)).setup().get();
    }

    /** Logs in from the drawer and returns the main screen that the login restarts. */
    static MainActivity logIn(MainActivity main, String login, String password) {
        AuthActivity auth = openLogin(main);
        View form = auth.getWindow().getDecorView();
        type(form, R.id.login_edit, login);
        type(form, R.id.password_edit, password);
        Host.click(form, R.id.login_button);
        // The reply is handled asynchronously, so this waits for AuthActivity to finish itself,
        // which happens only on a successful login.
        Host.waitUntil(auth::isFinishing);
        Intent restart = Host.started(auth);
        // The flags must equal CLEAR_TOP exactly, with no other flag set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, restart.getFlags());
        // The restart intent gives a fresh MainActivity, which reads the stored session.
        return Host.start(MainActivity.class, restart);
    }

    @Test
    public void registeringNeedsTheCaptchaShownAndThenTheAccountLogsIn() throws Exception {
        MainActivity main = Host.launch();
        Host.click(Host.drawer(main), R.id.action_register);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, Host.started(main)).setup().get();
        View form = register.getWindow().getDecorView();
        ImageView captcha = form.findViewById(R.id.captcha_image);
        // The first captcha loads asynchronously, so the form is filled only after it shows.
        Host.waitUntil(() -> captcha.getDrawable() != null);
        Drawable firstCaptcha = captcha.getDrawable();
        type(form, R.id.register_login, "neko");
        type(form, R.id.register_password, "meow12");
        type(form, R.id.register_password2, "meow12");
        type(form, R.id.register_email, "neko@example.org");
        // A wrong answer must bring a snackbar, clear the captcha field and show a new captcha.
        type(form, R.id.register_captcha, "wrong");
        Host.click(form, R.id.register_send_button);
        Host.waitUntil(() -> form.findViewById(R.id.snackbar_text) != null);
        assertEquals("Wrong captcha", text(form, R.id.snackbar_text));
        assertEquals("", text(form, R.id.register_captcha));
        // A new captcha is shown once the form holds its token.
        Host.waitUntil(() -> captcha.getDrawable() != null && captcha.getDrawable() != firstCaptcha);

        // lastCaptchaAnswer belongs to the newest captcha, so it is read only after the new image
        // has appeared.
        type(form, R.id.register_captcha, SiteStandIn.lastCaptchaAnswer());
        Host.click(form, R.id.register_send_button);
        Host.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog success = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(register.getString(R.string.register_success_text), shadowOf(success).getMessage().toString());
        // Accepting the success dialog must finish the register screen.
        Host.click(success.getButton(DialogInterface.BUTTON_POSITIVE), android.R.id.button1);
        assertTrue(register.isFinishing());

        // The new account logs in through the drawer of the first main screen, with the
        // credentials just registered.
        MainActivity loggedIn = logIn(main, "neko", "meow12");
        assertEquals("neko", text(Host.drawer(loggedIn), R.id.user_name));
    }

    @Test
    public void aRefusedRegistrationAndAWrongPasswordShowTheSitesError() throws Exception {
        MainActivity main = Host.launch();
        RegisterActivity register;
        // Held back, the site hands out no captcha before the form is sent, and refuses the form.
        synchronized (SiteStandIn.class) {
            register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        }
        View form = register.getWindow().getDecorView();
        // sendRegistration runs synchronously on the test thread, and the site's errormsg is read
        // straight from its JSON reply.
        assertEquals("Wrong captcha", new JSONObject(register.new RegisterTask()
                .sendRegistration("neko", "a", "a", "n@example.org", "1")).getString("errormsg"));
        ImageView captcha = form.findViewById(R.id.captcha_image);
        Host.waitUntil(() -> captcha.getDrawable() != null);
        type(form, R.id.register_login, "mika_fan");
        type(form, R.id.register_password, "a");
        type(form, R.id.register_password2, "a");
        type(form, R.id.register_email, "m@example.org");
        type(form, R.id.register_captcha, SiteStandIn.lastCaptchaAnswer());
        Host.click(form, R.id.register_send_button);
        Host.waitUntil(() -> form.findViewById(R.id.snackbar_text) != null);
        // This login already exists, since other tests log in with it, so the site refuses it even
        // with the right captcha.
        assertEquals("This login is taken", text(form, R.id.snackbar_text));

        AuthActivity auth = openLogin(main);
        type(auth.getWindow().getDecorView(), R.id.login_edit, "mika_fan");
        type(auth.getWindow().getDecorView(), R.id.password_edit, "wrong");
        Host.click(auth.getWindow().getDecorView(), R.id.login_button);
        // A wrong password shows errormsg as a toast, leaves the form open and stores no token.
        Host.waitUntil(() -> "Wrong login or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(auth.isFinishing());
        assertNull(auth.getSharedPreferences("AuthFiles", 0).getString("token", null));
    }

    @Test
    public void loginShowsTheUserAndLogoutReturnsToAnonymous() throws Exception {
        MainActivity main = logIn(Host.launch(), "mika_fan", "hunter2");
        View drawer = Host.drawer(main);
        SharedPreferences auth = main.getSharedPreferences("AuthFiles", 0);
        // user_id is read from the preferences that AuthActivity wrote. The default -1 would mean
        // it was never stored.
        assertEquals(1, auth.getInt("user_id", -1));
        assertEquals("mika_fan", text(drawer, R.id.user_name));
        assertEquals("Logout", text(drawer, R.id.action_auth_text));
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.fav_folders).getVisibility());
        assertEquals(View.GONE, drawer.findViewById(R.id.action_register).getVisibility());
        ImageView avatar = drawer.findViewById(R.id.avatar_image);
        Host.waitUntil(() -> avatar.getDrawable() != null);
        // Logged in, the listing denies only "erotic". After logout it must deny "light erotic"
        // again.
        assertEquals("erotic", SiteStandIn.lastListingQuery.get("denied_tags"));

        // Logout recreates the screen, so the test waits for a different main activity whose first
        // grid exists.
        Host.click(drawer, R.id.action_auth);
        Host.waitUntil(() -> Host.main.get() != main && Host.grid(Host.main.get(), 0) != null);
        View anonymous = Host.drawer(Host.main.get());
        assertEquals("Anonymous", text(anonymous, R.id.user_name));
        assertEquals("Login", text(anonymous, R.id.action_auth_text));
        // auth points to the same preferences file, so the cleared token shows through it.
        assertNull(auth.getString("token", null));
        assertFalse(MainActivity.authorized);
        assertNotNull(SiteStandIn.lastListingQuery);
        assertEquals("light erotic", SiteStandIn.lastListingQuery.get("denied_tags"));
    }
}
