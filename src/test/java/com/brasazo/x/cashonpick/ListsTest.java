/*
 * Tests the four lists in MainActivity's tabs, which are filled from the local test service after
 * a login. The row tests check the first row's texts and the extras of the intent that clicking it
 * starts. Other tests cover empty lists, no network, no saved login and activities destroyed while
 * their lists are still loading.
 */
package com.brasazo.x.cashonpick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The four lists of MainActivity's tabs. */
public class ListsTest extends ServiceTestBase {

    @Test
    public void availableRowsOpenTheirInquiry() throws Exception {
        MainActivity main = main(null);
        ListView list = rows(main, R.id.list_available);
        // The first agent sees four available inquiries.
        assertEquals(4, list.getCount());
        View row = list.getChildAt(0);
        assertEquals("Samsung 400001 8500", text(row, R.id.tv_brand_available) + " "
                + text(row, R.id.tv_pincode_available) + " " + text(row, R.id.tv_price_available));
        Intent intent = click(main, list, 0);
        assertEquals(AvailableActivity.class.getName(), intent.getComponent().getClassName());
        // The first row passes PRODUCT_ID 1 and INQID INQ1001, the same ID that the claim test
        // later finds in progress.
        assertEquals("1 INQ1001", intent.getStringExtra("PRODUCT_ID") + " " + intent.getStringExtra("INQID"));
    }

    @Test
    public void inProgressRowsOpenTheirInquiry() throws Exception {
        MainActivity main = main("openInprogress");
        ListView list = rows(main, R.id.list_inprogress);
        assertEquals(1, list.getCount());
        View row = list.getChildAt(0);
        assertEquals("4500 Xiaomi", text(row, R.id.tv_price_inprogress) + " " + text(row, R.id.tv_brand_inprogress));
        Intent intent = click(main, list, 0);
        assertEquals(InProgressActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("4", intent.getStringExtra("Inprog_ID"));
    }

    @Test
    public void completedRowsOpenTheirInquiry() throws Exception {
        MainActivity main = main("OpenComplete");
        ListView list = rows(main, R.id.list_complete);
        View row = list.getChildAt(0);
        assertEquals("Rina Das Samsung 3000 2026-11-01", text(row, R.id.tv_name_complete) + " "
                + text(row, R.id.tv_brand_complete) + " " + text(row, R.id.tv_price_complete) + " "
                + text(row, R.id.tv_date_complete));
        Intent intent = click(main, list, 0);
        assertEquals(CompleteActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("6", intent.getStringExtra("PRODUCT_ID"));
    }

    @Test
    public void failedRowsShowTheReason() throws Exception {
        MainActivity main = main("OpenFailed");
        View row = rows(main, R.id.list_failed).getChildAt(0);
        assertEquals("Nokia 2500 Customer not at home", text(row, R.id.tv_model_failed) + " "
                + text(row, R.id.tv_price_failed) + " " + text(row, R.id.tv_reason_failed));
    }

    @Test
    public void emptyListsShowTheEmptyImage() throws Exception {
        // Agent 1 claims these four inquiries through the service before another agent logs in, so
        // that agent's lists are all expected to be empty.
        for (String inquiry : new String[]{"INQ1001", "INQ1002", "INQ1003", "INQ1005"}) {
            soap("AgentRequest", "Inqno", inquiry, "AgentID", "1");
        }
        MainActivity main = open(MainActivity.class, next(login("sunita", "sunita@123")).putExtra("OpenComplete", true));
        int[] images = {R.id.inpro_empty_list_image, R.id.complete_empty_list_image, R.id.failed_empty_list_image,
                R.id.avail_empty_list_image};
        for (int image : images) {
            // By default a ViewPager keeps only the pages next to the current one. From tab 2 only
            // tabs 1 to 3 exist, so the pager switches to tab 0 before the Available image is
            // awaited, which is why that image comes last.
            if (image == R.id.avail_empty_list_image) {
                ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(0);
            }
            await(() -> main.findViewById(image) != null && main.findViewById(image).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void availableShowsNoInternetWithoutANetwork() throws Exception {
        Intent intent = next(login("ravi", "ravi@123"));
        // The network is cut after login but before MainActivity is created, so the Available tab
        // finds no connection when it loads.
        offline();
        View image = open(MainActivity.class, intent).findViewById(R.id.nointernet_in_availableFrag);
        assertEquals(View.VISIBLE, image.getVisibility());
    }

    @Test
    public void listsWithoutASavedLoginShowNoRows() throws Exception {
        // No login runs in this test, so the lists load with no agent saved.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("OpenFailed", true);
        MainActivity main = open(MainActivity.class, intent);
        for (int image : new int[]{R.id.complete_empty_list_image, R.id.failed_empty_list_image}) {
            await(() -> main.findViewById(image).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void listsClosedWhileLoadingEndQuietly() throws Exception {
        Intent intent = next(login("ravi", "ravi@123"));
        // Holding the service's lock blocks its synchronized answer method, so both activities are
        // destroyed before any list reply is sent.
        synchronized (service) {
            for (String tab : new String[]{"openInprogress", "OpenFailed"}) {
                Robolectric.buildActivity(MainActivity.class, new Intent(intent).putExtra(tab, true))
                        .setup().pause().stop().destroy();
            }
        }
        settle();
        // From tab 1 the pager builds tabs 0 to 2, and from tab 3 it builds tabs 2 and 3, so all
        // four list requests are made. settle lets their replies reach destroyed activities, and
        // the test fails if that throws.
        for (String list : new String[]{"AgentAvailableInq", "AgentInProgress", "AgentCompleted", "AgentFailed"}) {
            assertTrue(list, calls.toString().contains(list));
        }
    }
}
