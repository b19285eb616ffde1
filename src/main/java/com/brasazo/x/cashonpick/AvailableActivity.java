/*
 * Shows the details of one inquiry and lets the logged-in agent claim it after typing a four-digit
 * captcha. onCreate reads the product and inquiry IDs from the intent extras and the agent ID from
 * the default shared preferences, binds the views, and starts SingleAvailableItem, which calls the
 * SOAP method AgentInqDetails and then fills the text views on the main thread. The Proceed button
 * checks connectivity and then the captcha, and only then runs ProceedToNext, which sends
 * AgentRequest with the inquiry and agent IDs. A "congratulations" reply opens MainActivity with
 * the openInprogress extra. Both tasks use the same endpoint, taken from GetUrl in onCreate before
 * either task starts.
 */
package com.brasazo.x.cashonpick;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasazo.x.cashonpick.others.GetUrl;

import java.io.IOException;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class AvailableActivity extends AppCompatActivity {

    /**
     * SOAP endpoint read once in onCreate and used by both background tasks.
     */
    private String URL;
    private Toolbar mtoolbar;
    /**
     * Written by SingleAvailableItem on its worker thread and holds the raw JSON text of the
     * detail reply.
     */
    private String result, captcha_result;
    /**
     * Inquiry number from the "INQID" extra, sent as "Inqno" by ProceedToNext.
     */
    String inqid;
    /**
     * Parsed from the "PRODUCT_ID" extra and sent as "ID" to AgentInqDetails.
     */
    private int product_id;
    private String login_info_ID;
    /**
     * Agent ID as an int, sent as "AgentID" in the AgentRequest call.
     */
    private int login_infoId_int;
    private TextView ans;
    private FrameLayout frameLayout;
    private RelativeLayout layout;

    TextView tv_model, tv_name, tv_price, tv_pincode, tv_earphone, tv_box, tv_originalcharger;
    TextView tv_validBill, tv_powerbtnFaulty, tv_batteryFaulty, tv_cameraNotWorking, tv_m_switchOn;
    TextView tv_wifiNotWorking, tv_notCharging, tv_mobileCondition, tv_mobileAge;

    private EditText et_answer;
    private Button proceed;
    /**
     * Pool of digits the captcha is drawn from; getRandomNumber returns indexes into it.
     */
    private static final String _CHAR = "1234567890";
    TextView text_Random;
    Random random =  new Random();
    private static final int RANDOM_STR_LENGTH =  4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_available);

        mtoolbar = (Toolbar) findViewById(R.id.available_Activity_toolbar);
        setSupportActionBar(mtoolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Back arrow starts MainActivity and finishes this screen, so this screen is not left on
        // the back stack.
        mtoolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        Intent intent = getIntent();
        // The launching intent must carry extras with a numeric "PRODUCT_ID"; Integer.valueOf
        // throws NumberFormatException for any other text.
        Bundle data = intent.getExtras();
        String product_id_string = data.getString("PRODUCT_ID");
        inqid = data.getString("INQID");
        product_id = Integer.valueOf(product_id_string);

        // Needs a numeric agent ID saved under "ID"; with the "" default, Integer.valueOf throws
        // NumberFormatException and the screen fails to open.
        login_info_ID = PreferenceManager.getDefaultSharedPreferences(AvailableActivity.this).getString("ID", "");
        login_infoId_int = Integer.valueOf(login_info_ID);

        GetUrl u = new GetUrl();
        URL = u.getUrl();

        tv_model = (TextView) findViewById(R.id.tv_available_model);
        tv_name = (TextView) findViewById(R.id.tv_available_name);
        tv_price = (TextView) findViewById(R.id.tv_available_price);
        tv_pincode = (TextView) findViewById(R.id.tv_available_pincode);
        tv_earphone = (TextView) findViewById(R.id.tv_available_earphone);
        tv_box = (TextView) findViewById(R.id.tv_available_box);
        tv_originalcharger = (TextView) findViewById(R.id.tv_available_originalcharger);
        tv_validBill = (TextView) findViewById(R.id.tv_available_validbill);
        tv_powerbtnFaulty = (TextView) findViewById(R.id.tv_available_powerbtnfaulty);
        tv_batteryFaulty = (TextView) findViewById(R.id.tv_available_bttryfaulty);
        tv_cameraNotWorking = (TextView) findViewById(R.id.tv_available_cameranotworkin);
        tv_m_switchOn = (TextView) findViewById(R.id.tv_available_mobileSwitchOn);
        tv_wifiNotWorking = (TextView) findViewById(R.id.tv_available_wifinotworking);
        tv_notCharging = (TextView) findViewById(R.id.tv_available_notcharging);
        tv_mobileCondition = (TextView) findViewById(R.id.tv_available_mobileCondition);
        tv_mobileAge = (TextView) findViewById(R.id.tv_available_mobileAge);
        proceed = (Button) findViewById(R.id.button_apply);
        et_answer = (EditText) findViewById(R.id.et_answer);
        ans = (TextView) findViewById(R.id.tv_ans);
        layout = (RelativeLayout) findViewById(R.id.actvt_avail_relative);
        frameLayout = (FrameLayout) findViewById(R.id.frame);
        text_Random = (TextView) findViewById(R.id.tv_captcha);

        // Started only after every view is bound, because onPostExecute writes into those views.
        SingleAvailableItem singleAvailableItem = new SingleAvailableItem();
        singleAvailableItem.execute();

        // First captcha shown; a wrong answer replaces it with a new one.
        text_Random.setText(getRandomString());

        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Connectivity is checked before the captcha, so with no network the answer is not
                // compared and the captcha stays the same.
                if (isNetWorkAvailable(getApplicationContext())) {
                    // The answer is trimmed, so surrounding spaces don't make a correct answer fail.
                    String cap = et_answer.getText().toString().trim();
                    String captcha = text_Random.getText().toString();

                    if (!TextUtils.isEmpty(cap)) {
                        // Exact string match: if "3175" is shown, only "3175" passes.
                        if (cap.equals(captcha)){
                            ProceedToNext proceedToNext = new ProceedToNext();
                            proceedToNext.execute();
                        } else {
                            Toast.makeText(getApplicationContext(), "Incorrect Answer!! try Again", Toast.LENGTH_SHORT).show();
                            // A wrong answer draws a new captcha, so the next try must match the
                            // new digits.
                            text_Random.setText(getRandomString());
                        }
                    } else {

                        Snackbar snackbar = Snackbar.make(layout, "solve the captcha first..", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                        View snackbar_view = snackbar.getView();
                        TextView textView = (TextView) snackbar_view.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.RED);
                        snackbar.show();

                    }
                } else {

                    Snackbar snackbar = Snackbar.make(layout, "No Internet Connection", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                    View snackbar_view = snackbar.getView();
                    TextView textView = (TextView) snackbar_view.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);
                    snackbar.show();
                }
            }
        });
    }

    /**
     * Opens MainActivity with openInprogress=true after a successful claim, and finishes this
     * screen so Back does not return to a claimed item.
     */
    private void toAnotherActivity() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("openInprogress", true);
        startActivity(intent);
        finish();
    }

    /**
     * Claims the inquiry for the agent through the AgentRequest SOAP call and shows the server's
     * reply.
     */
    public class ProceedToNext extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog = new ProgressDialog(AvailableActivity.this);
        String result_proceed;

        @Override
        protected void onPreExecute() {

            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The dialog can't be cancelled, so it stays up until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The SOAP action in the call below is this namespace plus the method name, so the two
            // must change together.
            SoapObject request = new SoapObject("http://tempuri.org/", "AgentRequest");

            request.addProperty("Inqno", inqid);
            request.addProperty("AgentID", login_infoId_int);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet selects ksoap2's .NET-style encoding for the request parameters.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            androidHttpTransport.debug = true;

            try {
                androidHttpTransport.call("http://tempuri.org/AgentRequest",envelope);
                // On an IOException or XmlPullParserException this assignment is skipped and
                // result_proceed stays null.
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                result_proceed = response.toString();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            progressDialog.dismiss();
            // Only the exact reply "congratulations" moves on. Putting the constant first keeps a
            // null result from throwing. Any other reply is shown as a toast, and the user stays
            // on this screen.
            if ("congratulations".equals(result_proceed)) {
                Toast.makeText(getApplicationContext(),result_proceed,Toast.LENGTH_SHORT).show();
                toAnotherActivity();
            } else {
                Toast.makeText(getApplicationContext(),result_proceed,Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Loads the inquiry's item details through the AgentInqDetails SOAP call and copies them into
     * the text views.
     */
    public class SingleAvailableItem extends AsyncTask<Void,Void,Void> {

        ProgressDialog progressDialog = new ProgressDialog(AvailableActivity.this);

        /**
         * Written in doInBackground and read in onPostExecute. AsyncTask makes the worker's writes
         * visible to the main thread.
         */
        String model, pincode, name, price, earphone, box, original_charger, valid_bill, power_btn_faulty, battery_faulty,camera_notwrking;
        String m_switch_on,wifiGPRS_notworking, not_charging, mobile_condition, mobile_age;
        @Override
        protected void onPreExecute() {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            SoapObject request = new SoapObject("http://tempuri.org/", "AgentInqDetails");
            request.addProperty("ID",product_id);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            androidHttpTransport.debug = true;

            try {
                androidHttpTransport.call("http://tempuri.org/AgentInqDetails", envelope);
                SoapPrimitive response = (SoapPrimitive)envelope.getResponse();
                result = response.toString();

                // The reply is expected to be a JSON array of objects holding the keys read below.
                if (result != null){
                    JSONArray jsonArray = new JSONArray(result);
                    // Every pass reads element 0. With two objects, the fields are set twice from
                    // the first one. With an empty array the loop is skipped and every field stays
                    // null. A missing key throws JSONException: fields read before it keep their
                    // values, and later ones stay null.
                    for (int i = 0; i<jsonArray.length(); i++){
                        model = jsonArray.getJSONObject(0).getString("Model");
                        pincode = jsonArray.getJSONObject(0).getString("Pincode");
                        name = jsonArray.getJSONObject(0).getString("Name");
                        price = jsonArray.getJSONObject(0).getString("Cost");
                        box = jsonArray.getJSONObject(0).getString("Box");
                        battery_faulty = jsonArray.getJSONObject(0).getString("Battery_Faulty");
                        camera_notwrking = jsonArray.getJSONObject(0).getString("camera_Notworking");
                        earphone = jsonArray.getJSONObject(0).getString("Earphone");
                        m_switch_on = jsonArray.getJSONObject(0).getString("M_Switch_On");
                        original_charger = jsonArray.getJSONObject(0).getString("orignal_Charger");
                        mobile_age = jsonArray.getJSONObject(0).getString("Mobile_Age");
                        mobile_condition = jsonArray.getJSONObject(0).getString("MobileCondition");
                        not_charging = jsonArray.getJSONObject(0).getString("Charging");
                        power_btn_faulty = jsonArray.getJSONObject(0).getString("Powerbutton");
                        valid_bill = jsonArray.getJSONObject(0).getString("ValidBill");
                        wifiGPRS_notworking = jsonArray.getJSONObject(0).getString("WifiOrGps");
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // If the activity was destroyed meanwhile, nothing is updated and the dialog is not
            // dismissed.
            if (isDestroyed()) return;
            progressDialog.dismiss();

            tv_model.setText(model);
            tv_name.setText(name);
            tv_price.setText(price);
            tv_pincode.setText(pincode);
            tv_earphone.setText(earphone);
            tv_box.setText(box);
            tv_originalcharger.setText(original_charger);
            tv_validBill.setText(valid_bill);
            tv_powerbtnFaulty.setText(power_btn_faulty);
            tv_batteryFaulty.setText(battery_faulty);
            tv_cameraNotWorking.setText(camera_notwrking);
            tv_m_switchOn.setText(m_switch_on);
            tv_wifiNotWorking.setText(wifiGPRS_notworking);
            tv_notCharging.setText(not_charging);
            tv_mobileCondition.setText(mobile_condition);
            tv_mobileAge.setText(mobile_age);

        }
    }

    /**
     * Builds the captcha from RANDOM_STR_LENGTH (4) characters of _CHAR. Example: indexes 2, 0, 6
     * and 4 give "3175".
     */
    public String getRandomString() {
        StringBuffer randStr =  new StringBuffer();
        for (int i=0;i<RANDOM_STR_LENGTH;i++){
            int number = getRandomNumber();
            char ch = _CHAR.charAt(number);
            randStr.append(ch);
        }
        return randStr.toString();
    }

    /**
     * nextInt(10) gives 0 to 9. A 0 is returned as is, and any other value is lowered by one, so
     * results run from 0 to 8 and 0 comes up twice as often. For example, 0 and 1 both give index
     * 0, which is '1', and 9 gives 8, which is '9'. Index 9 is never returned, so '0' never
     * appears.
     */
    private int getRandomNumber() {
        int randomInt = 0;
        randomInt = random.nextInt(_CHAR.length());
        if (randomInt - 1 == -1) {
            return randomInt;
        } else {
            return randomInt - 1;
        }
    }

    public boolean isNetWorkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null, which counts as offline. Otherwise the network must also
        // report itself connected.
        return (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected());
    }
}
