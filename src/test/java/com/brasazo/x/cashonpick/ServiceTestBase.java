package com.brasazo.x.cashonpick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.brasazo.x.cashonpick.others.GetUrl;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.tempuri.AdminService;

/** Runs each test against a fresh service stand-in with the shipped data, reached through the HTTP proxy settings. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServiceTestBase {
    /** Each call the service answered: its method and parameters. */
    protected final List<String> calls = new CopyOnWriteArrayList<>();
    protected AdminService service;

    @Before
    public void startService() throws IOException {
        // A new instance per test reloads the shipped data, so changes one test makes never reach
        // the next.
        service = new AdminService(Paths.get("stubs/data/service.tsv")) {
            @Override
            protected synchronized String answer(String method, Map<String, String> parameters) {
                // TreeMap sorts parameters by name so the record is stable, e.g.
                // "AgentStatustoComplete {AgentID=1, InqID=INQ1004}".
                calls.add(method + " " + new TreeMap<>(parameters));
                return super.answer(method, parameters);
            }
        };
        // Every HTTP call from the app goes through this proxy to the local service, on the port
        // that start returns.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(service.start(0)));
    }

    @After
    public void stopService() {
        service.stop();
    }

    /** Idles the main looper until the condition holds, for ten seconds at most. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // The sleep lets background threads run, and idle then runs what they posted to the
            // main thread.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits until the background tasks started so far have ended, then runs what they posted. */
    protected static void settle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time in order, so this countdown runs only after
        // every task queued before it. Only tasks on that executor are waited for.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue("timed out", done.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent that the activity starts next. */
    protected static Intent next(Activity activity) throws InterruptedException {
        // Peeking leaves the intent in place while waiting. getNextStartedActivity then takes it,
        // so the next call waits for a further intent.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Asserts that each of the activity's views whose id has the prefix shows text, and how many there are. */
    protected static void assertFilled(Activity activity, String prefix, int count) throws IllegalAccessException {
        int filled = 0;
        for (Field field : R.id.class.getFields()) {
            if (field.getName().startsWith(prefix)) {
                // Each field's value is the view id. An empty view fails with the field's name.
                assertFalse(field.getName(), text(activity, field.getInt(null)).isEmpty());
                filled++;
            }
        }
        assertEquals(count, filled);
    }

    protected static void offline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network is what the app treats as no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    /** Logs in as the first agent and opens the MainActivity that the login starts, with the extra set. */
    protected static MainActivity main(String extra) throws InterruptedException {
        Intent intent = next(login("ravi", "ravi@123"));
        // putExtra changes the login's intent and returns that same intent.
        return open(MainActivity.class, extra == null ? intent : intent.putExtra(extra, true));
    }

    /** The list once its rows have come, each row laid out. */
    protected static ListView rows(Activity activity, int id) throws InterruptedException {
        await(() -> activity.findViewById(id) != null && ((ListView) activity.findViewById(id)).getAdapter() != null);
        ListView list = (ListView) activity.findViewById(id);
        // Without this, the list has no child views, and getChildAt gives null.
        shadowOf(list).populateItems();
        return list;
    }

    /** Clicks the row of the list and returns the intent that it starts. */
    protected static Intent click(Activity activity, ListView list, int position) throws InterruptedException {
        list.performItemClick(list.getChildAt(position), position, position);
        return next(activity);
    }

    /** The detail screen that the list's first row opens, once its first detail has come. */
    protected static <T extends Activity> T detail(Class<T> type, MainActivity main, int list, int firstDetail)
            throws InterruptedException {
        T screen = open(type, click(main, rows(main, list), 0));
        // Text in the first detail view shows the details have arrived.
        await(() -> !text(screen, firstDetail).isEmpty());
        return screen;
    }

    /** Presses the toolbar's navigation button and returns the intent that it starts. */
    protected static Intent back(Activity activity, int toolbarId) throws InterruptedException {
        ViewGroup toolbar = (ViewGroup) activity.findViewById(toolbarId);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The toolbar's navigation button is its ImageButton child, and every such child is
            // clicked.
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        return next(activity);
    }

    /** Calls the service as another agent's phone would. */
    protected static String soap(String method, String... parameters) throws Exception {
        SoapObject request = new SoapObject("http://tempuri.org/", method);
        // Parameters come as name, value pairs. An odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < parameters.length; i += 2) {
            request.addProperty(parameters[i], parameters[i + 1]);
        }
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        // The URL comes from GetUrl, so this call also goes through the proxy.
        new HttpTransportSE(new GetUrl().getUrl()).call("http://tempuri.org/" + method, envelope);
        return envelope.getResponse().toString();
    }

    /** Fills in the login screen and presses its button. */
    protected static LoginActivity login(String userId, String password) {
        LoginActivity login = open(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.input_email)).setText(userId);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }
}
