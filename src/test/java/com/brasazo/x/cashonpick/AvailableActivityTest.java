/*
 * Tests the screen where an agent claims an available inquiry by typing back a four-digit captcha.
 * Each test opens the first row of the Available list and drives the answer field and the apply
 * button. It checks the toasts, snackbars and next intent, and calls the service directly as
 * another agent.
 */
package com.brasazo.x.cashonpick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AvailableActivityTest extends ServiceTestBase {

    /** The first available inquiry's screen, opened from its row, with its details loaded. */
    private AvailableActivity available() throws Exception {
        return detail(AvailableActivity.class, main(null), R.id.list_available, R.id.tv_available_model);
    }

    private static void answer(AvailableActivity available, String answer) {
        ((EditText) available.findViewById(R.id.et_answer)).setText(answer);
        available.findViewById(R.id.button_apply).performClick();
    }

    @Test
    public void theSolvedCaptchaRequestsTheInquiry() throws Exception {
        AvailableActivity available = available();
        // Sixteen views whose ids start with tv_available_ must all show text, so adding or
        // removing such an id changes this count.
        assertFilled(available, "tv_available_", 16);
        assertEquals("Galaxy S10 Amit Shah", text(available, R.id.tv_available_model) + " "
                + text(available, R.id.tv_available_name));
        String captcha = text(available, R.id.tv_captcha);
        // The captcha must be four digits from 1 to 9, so the answer 0000 tried in the next test
        // can never be correct.
        assertTrue(captcha, captcha.matches("[1-9]{4}"));
        answer(available, captcha);
        Intent intent = next(available);
        assertEquals("congratulations", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("openInprogress", false));
        // After the claim, INQ1001 must be gone from agent 2's available list, and agent 1's
        // in-progress list must hold the entry with ID 1.
        assertFalse(soap("AgentAvailableInq", "AgentID", "2").contains("INQ1001"));
        assertTrue(soap("AgentInProgress", "AgentID", "1").contains("\"ID\":\"1\""));
    }

    @Test
    public void captchaMistakesSendNothing() throws Exception {
        AvailableActivity available = available();
        // An empty answer, a wrong answer and a right answer while offline are tried in turn. None
        // of them may start an activity or reach AgentRequest.
        answer(available, "");
        assertEquals("solve the captcha first..", text(available, R.id.snackbar_text));
        answer(available, "0000");
        assertEquals("Incorrect Answer!! try Again", ShadowToast.getTextOfLatestToast());
        offline();
        answer(available, text(available, R.id.tv_captcha));
        assertEquals("No Internet Connection", text(available, R.id.snackbar_text));
        assertNull(shadowOf(available).getNextStartedActivity());
        assertFalse(calls.toString().contains("AgentRequest"));
        assertEquals(MainActivity.class.getName(),
                back(available, R.id.available_Activity_toolbar).getComponent().getClassName());
    }

    @Test
    public void anInquiryAlreadyTakenIsRefused() throws Exception {
        AvailableActivity available = available();
        // Agent 2 takes INQ1001 first, so agent 1's later claim of it must be refused and the
        // screen must stay open.
        soap("AgentRequest", "Inqno", "INQ1001", "AgentID", "2");
        answer(available, text(available, R.id.tv_captcha));
        await(() -> "Inquiry INQ1001 is already taken".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(available).getNextStartedActivity());
        assertFalse(available.isFinishing());
    }
}
