/*
 * Drives LoginActivity against PanelStub for three cases: a right login, a wrong password and a
 * blank field. It checks what is saved in G4Data, the toast shown and whether home opens.
 */
package com.lanrono.g4xstream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The launcher screen: logging in against the panel stand-in. */
public class LoginTest extends PanelTestBase {

    private Activity loginWith(String url, String user, String pass) {
        // Clearing drops the values PanelTestBase saved, so the form starts empty, and drops
        // is_remembered, so the form is shown at all.
        prefs.edit().clear().commit();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Also checks that the web panel's address line shows port 8080.
        assertTrue(((TextView) login.findViewById(R.id.tv_web_panel_status)).getText().toString().contains(":8080"));
        ((EditText) login.findViewById(R.id.et_url)).setText(url);
        ((EditText) login.findViewById(R.id.et_user)).setText(user);
        ((EditText) login.findViewById(R.id.et_pass)).setText(pass);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void rightLoginIsRememberedAndOpensHome() throws Exception {
        Activity login = loginWith(panel.url(), "demo", "1234");
        // LoginTask only runs inside waitFor, which releases the held tasks. A successful login
        // ends by finishing this activity.
        waitFor(login::isFinishing);
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // exp_date comes from the user_info that PanelStub returned for the right login.
        assertEquals("1767268800", prefs.getString("exp_date", ""));
        assertTrue(prefs.getBoolean("is_remembered", false));

        // A second launch finds is_remembered and finishes before any form is shown.
        Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordKeepsTheScreen() throws Exception {
        Activity login = loginWith(panel.url(), "demo", "yanlis");
        // The failure toast appears only after the task's result is delivered on the main looper.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Giriş başarısız! Bilgileri kontrol edin.", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(prefs.getBoolean("is_remembered", false));
    }

    @Test
    public void emptyFieldSendsNothing() throws Exception {
        Activity login = loginWith(panel.url(), "demo", " ");
        assertEquals("Lütfen tüm alanları doldurun!", ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A count of one means only the validation toast appeared and no request result followed.
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
