/*
 * Tests the screen for an inquiry in progress, whose complete and failed buttons report the
 * outcome to the service. Each test reaches the screen through the first row of the In Progress
 * list and opens a button's dialog. It then checks the recorded calls, the intent back to
 * MainActivity and the agent's lists as read back from the service. Further cases cover input
 * mistakes, a lost network, a service that stops answering and details that never load.
 */
package com.brasazo.x.cashonpick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class InProgressActivityTest extends ServiceTestBase {

    /** The agent's inquiry in progress, opened from its row, with its details loaded. */
    private InProgressActivity inProgress() throws Exception {
        return detail(InProgressActivity.class, main(null), R.id.list_inprogress, R.id.tv_inprogress_model);
    }

    /** The dialog that the button opens. */
    private static AlertDialog dialog(InProgressActivity inProgress, int button) throws Exception {
        // Resetting first means a dialog left over from an earlier click cannot satisfy the wait
        // below.
        ShadowAlertDialog.reset();
        inProgress.findViewById(button).performClick();
        // A ProgressDialog is also an AlertDialog, so it is skipped. The wait is for the dialog
        // the button opens, not the progress shown while a request runs.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void completeReportsTheInquiryCompleted() throws Exception {
        InProgressActivity inProgress = inProgress();
        assertFilled(inProgress, "tv_inprogress_", 21);
        assertEquals("Redmi Note 7 Pune", text(inProgress, R.id.tv_inprogress_model) + " "
                + text(inProgress, R.id.tv_inprogress_city));
        AlertDialog congratulations = dialog(inProgress, R.id.button_inpro_complete);
        // The completion call must already be recorded when the congratulation dialog appears. The
        // base class records parameters sorted by name, which sets the order in this string.
        assertTrue(calls.contains("AgentStatustoComplete {AgentID=1, InqID=INQ1004}"));
        congratulations.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent intent = next(inProgress);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("OpenComplete", false));
        assertTrue(soap("AgentCompleted", "AgentID", "1").contains("\"ID\":\"4\""));
    }

    @Test
    public void failedSendsTheReason() throws Exception {
        InProgressActivity inProgress = inProgress();
        AlertDialog dialog = dialog(inProgress, R.id.button_inpro_failed);
        ((EditText) shadowOf(dialog).getView()).setText("Phone not as described");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent intent = next(inProgress);
        assertTrue(calls.contains("AgentStatustoFailed {AgentID=1, InqID=INQ1004, Reason=Phone not as described}"));
        assertTrue(intent.getBooleanExtra("OpenFailed", false));
        assertTrue(soap("AgentFailed", "AgentID", "1").contains("Phone not as described"));
    }

    @Test
    public void mistakesSendNothing() throws Exception {
        InProgressActivity inProgress = inProgress();
        // Confirming with an empty reason must only show a snackbar.
        dialog(inProgress, R.id.button_inpro_failed).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> inProgress.findViewById(R.id.snackbar_text) != null);
        assertEquals("please provide reason for failing", text(inProgress, R.id.snackbar_text));
        offline();
        inProgress.findViewById(R.id.button_inpro_complete).performClick();
        assertEquals("No Internet Connection", text(inProgress, R.id.snackbar_text));
        // No status call of either kind may have reached the service.
        assertFalse(calls.toString().contains("AgentStatusto"));
        Intent intent = back(inProgress, R.id.Inprogress_Activity_toolbar);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("openInprogress", false));
    }

    @Test
    public void reportsThatGetNoAnswerStayOnTheScreen() throws Exception {
        InProgressActivity inProgress = inProgress();
        AlertDialog dialog = dialog(inProgress, R.id.button_inpro_failed);
        ((EditText) shadowOf(dialog).getView()).setText("Phone not as described");
        // With the service stopped, both reports are sent and must fail. The snackbar shows the
        // error, a progress dialog is still the latest dialog and no activity starts.
        service.stop();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        inProgress.findViewById(R.id.button_inpro_complete).performClick();
        // settle waits for the background tasks to end, so both failures have been posted before
        // the checks.
        settle();
        assertEquals("Request failed, try again", text(inProgress, R.id.snackbar_text));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        assertNull(shadowOf(inProgress).getNextStartedActivity());
    }

    @Test
    public void detailsThatDoNotLoadLeaveTheReportsOff() throws Exception {
        service.stop();
        // The screen is opened directly with the Inprog_ID extra while the service is down, so
        // loading its details fails.
        InProgressActivity inProgress = open(InProgressActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InProgressActivity.class).putExtra("Inprog_ID", "4"));
        settle();
        assertEquals("Details could not be loaded", text(inProgress, R.id.snackbar_text));
        // Both report buttons must stay disabled when the details never arrived.
        for (int button : new int[]{R.id.button_inpro_complete, R.id.button_inpro_failed}) {
            assertFalse(inProgress.findViewById(button).isEnabled());
        }
    }
}
