/*
 * Exercises the main screen's prompts and start-up reports: the rate-app dialog, the invite flow
 * and incoming invitations, push-token registration, and the analytics screen view. Log output is
 * checked through ShadowLog by tag and substring, and dialogs through ShadowAlertDialog's latest
 * one. reloadForPrompt stores a reload count of 9, so that the launch shows no dialog and one
 * recreate shows it.
 */
package com.jalrira.stalkerg.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.appinvite.AppInviteInvitation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import site.SiteStandIn;

@RunWith(RobolectricTestRunner.class)
public class PromptsTest {
    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    /**
     * True when any log line under tag contains text. It does not wait, so checks on background
     * work wrap it in Host.waitUntil.
     */
    static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    static AlertDialog reloadForPrompt() throws Exception {
        // With the count at 9 the launch shows no dialog, and the recreate that follows brings the
        // prompt. commit writes synchronously, so the launch reads the new count.
        RuntimeEnvironment.getApplication().getSharedPreferences("SettingsFile", 0).edit().putInt("appReloaded", 9).commit();
        Host.launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // recreate tears down and rebuilds the activity on the same controller, as a configuration
        // change does, and Host.main.get() then returns the new instance.
        Host.main.recreate();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Host.main.get().getString(R.string.please_rate_app), shadowOf(prompt).getTitle());
        return prompt;
    }

    @Test
    public void theTenthReloadAsksForARatingAndYesOpensTheStorePageOnce() throws Exception {
        // Yes opens the store listing by its market URI. Two further recreates must show no
        // dialog, so the answer is kept.
        Host.click(reloadForPrompt().getButton(DialogInterface.BUTTON_POSITIVE), android.R.id.button1);
        Intent store = Host.started(Host.main.get());
        assertEquals("market://details?id=com.jalrira.stalkerg.gallery", store.getDataString());
        // reset clears the latest dialog, so the null check below sees only dialogs shown after
        // it.
        ShadowAlertDialog.reset();
        Host.main.recreate();
        Host.main.recreate();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void withoutAStoreYesShowsCouldntRateAndNoAnswersToo() throws Exception {
        AlertDialog prompt = reloadForPrompt();
        // With activity checking on, starting an activity that nothing resolves throws, as on a
        // device without a store. The screen then shows couldnt_rate and still sets appRated.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Host.click(prompt.getButton(DialogInterface.BUTTON_POSITIVE), android.R.id.button1);
        assertEquals(Host.main.get().getString(R.string.couldnt_rate), ShadowToast.getTextOfLatestToast());
        assertTrue(Host.main.get().appRated);
        // Checking is switched off again before the second prompt, whose No answer must also set
        // appRated.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        ShadowAlertDialog.reset();
        Host.click(reloadForPrompt().getButton(DialogInterface.BUTTON_NEGATIVE), android.R.id.button2);
        assertTrue(Host.main.get().appRated);
    }

    @Test
    public void inviteStartsTheInviteScreenAndReportsAFailureAndAnIncomingInvitationIsLogged() throws Exception {
        MainActivity main = Host.launch();
        // At launch, the invitation lookup logs a CANCELED status.
        assertTrue(logged("Invite", "getInvitation:onResult:Status{statusCode=CANCELED}"));
        Host.click(Host.drawer(main), R.id.action_invite);
        Intent invite = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(AppInviteInvitation.ACTION_APP_INVITE, invite.getAction());
        // A cancelled result from the invite screen shows the failure toast, while an OK result
        // with two result ids logs the count of 2.
        shadowOf(main).receiveResult(invite, Activity.RESULT_CANCELED, null);
        assertEquals("Sending invitations failed", ShadowToast.getTextOfLatestToast());
        Host.click(Host.drawer(main), R.id.action_invite);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(AppInviteInvitation.EXTRA_RESULT_IDS, new String[]{"a", "b"}));
        assertTrue(logged("Invite", "Sent 2 invitations"));

        // A main screen started with an invitation id extra logs that id.
        Host.start(MainActivity.class, new Intent().putExtra(AppInviteInvitation.EXTRA_INVITATION_ID, "inv-7"));
        assertTrue(logged("Invite", "invitationId=inv-7"));
    }

    @Test
    public void theFirstStartRegistersAPushTokenAndALaterStartReportsItsOpening() throws Exception {
        // After logging in, the screen starts RegistrationIntentService. Handling its intent
        // directly stores gcm_token, sets sentTokenToServer and hands the token to the site.
        MainActivity main = AccountTest.logIn(Host.launch(), "mika_fan", "hunter2");
        Intent registration = shadowOf(main).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        Robolectric.buildIntentService(RegistrationIntentService.class, registration).create().handleIntent();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(main);
        String token = preferences.getString("gcm_token", null);
        assertTrue(preferences.getBoolean("sentTokenToServer", false));
        assertTrue(SiteStandIn.pushTokens.contains(token));
        // The send is logged by background work, so the test polls for it.
        Host.waitUntil(() -> logged("GCM", "gcm_send_message"));

        // No opening may be recorded for this token before the later start.
        assertFalse(SiteStandIn.appOpens.contains(token));
        while (shadowOf(main).getNextStartedService() != null) {
            // Only the services that the later start asks for are looked at below.
        }
        // The later launch must report the opening with the stored token and must not start
        // registration again. filterEquals compares action, data, type, class and categories, but
        // not extras.
        MainActivity later = Host.launch();
        Host.waitUntil(() -> SiteStandIn.appOpens.contains(token));
        for (Intent started; (started = shadowOf(later).getNextStartedService()) != null; ) {
            assertFalse(started.filterEquals(registration));
        }
    }

    @Test
    public void theStartSendsAScreenViewToTheTracker() throws Exception {
        Host.launch();
        // Both the screen-view hit type and the MainActivity screen name must appear in the
        // tracker's log.
        assertTrue(logged("Analytics", "&t=screenview"));
        assertTrue(logged("Analytics", "&cd=MainActivity"));
    }
}
