/*
 * Opens the first completed inquiry from the Completed tab and checks that its twenty-one
 * tv_complete_ views show text. It also checks that the toolbar's back button returns to
 * MainActivity on the Completed tab.
 */
package com.brasazo.x.cashonpick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

public class CompleteActivityTest extends ServiceTestBase {

    @Test
    public void showsTheCompletedInquiry() throws Exception {
        CompleteActivity complete = detail(CompleteActivity.class, main("OpenComplete"), R.id.list_complete,
                R.id.tv_complete_model);
        assertFilled(complete, "tv_complete_", 21);
        assertEquals("Galaxy J7 Kolkata", text(complete, R.id.tv_complete_model) + " "
                + text(complete, R.id.tv_complete_city));
        Intent intent = back(complete, R.id.complete_Activity_toolbar);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("OpenComplete", false));
    }
}
