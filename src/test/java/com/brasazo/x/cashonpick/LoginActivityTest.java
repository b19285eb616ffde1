/*
 * Tests the login screen. A right password saves the agent in two preference stores, registers the
 * device token and opens MainActivity. A wrong password shows the service's message, no network
 * shows a red snackbar, and back goes to the home screen.
 */
package com.brasazo.x.cashonpick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends ServiceTestBase {

    @Test
    public void loginSavesTheAgentAndOpensMainActivity() throws Exception {
        LoginActivity login = login("ravi", "ravi@123");
        Intent intent = next(login);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(login.isFinishing());
        // The login must send this device's messaging token to GetDeviceID together with the
        // agent's ID 1.
        assertTrue(calls.contains("GetDeviceID {DeviceID=" + FirebaseInstanceId.getInstance().getToken() + ", ID=1}"));
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(login);
        // The default preferences hold the four agent fields. MainActivity passes ID from here to
        // the Available tab.
        assertEquals("1 Ravi Kumar AG001 U1001", settings.getString("ID", null) + " " + settings.getString("NAME", null)
                + " " + settings.getString("AGENTID", null) + " " + settings.getString("USERID", null));
        SharedPreferences session = login.getSharedPreferences("LoginSession", 0);
        // The separate LoginSession file gets the service's name and the user id that was typed
        // in, stored under email.
        assertEquals("Ravi Kumar ravi", session.getString("name", null) + " " + session.getString("email", null));
    }

    @Test
    public void wrongPasswordToastsTheServiceTextAndStays() throws Exception {
        LoginActivity login = login("ravi", "ravi@124");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid user id or password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void noNetworkShowsARedSnackbar() {
        offline();
        LoginActivity login = login("ravi", "ravi@123");
        TextView snackbar = (TextView) login.findViewById(R.id.snackbar_text);
        assertEquals("No Internet Connection", snackbar.getText().toString());
        assertEquals(Color.RED, snackbar.getCurrentTextColor());
        // Without a network the service must receive no call at all.
        assertTrue(calls.isEmpty());
    }

    @Test
    public void backGoesToTheHomeScreen() {
        LoginActivity login = open(LoginActivity.class, null);
        login.onBackPressed();
        // Back leaves the app by starting the home intent instead of returning to an earlier
        // screen.
        assertTrue(shadowOf(login).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }
}
