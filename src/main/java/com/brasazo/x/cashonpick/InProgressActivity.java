/*
 * Shows one in-progress pickup item fetched from a SOAP web service and lets the agent report it
 * as complete or failed. onCreate reads the item number from the launching intent and starts
 * SingleInprogressItem, which fills the text views and stores the record's ID, AgentID and inquiry
 * number in activity fields. OnCompleteProgress and SendFailReason send those fields later, so the
 * report buttons depend on a finished detail load. The loading spinner cannot be cancelled, which
 * keeps the buttons out of reach until the load ends, and both buttons are disabled when AgentID
 * did not arrive. Each path that leaves the screen starts MainActivity with a boolean extra and
 * finishes this activity.
 */
package com.brasazo.x.cashonpick;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasazo.x.cashonpick.others.GetUrl;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class InProgressActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Item number parsed from the "Inprog_ID" extra and sent as ID to the detail operation.
     */
    private int product_id;
    private TextView tv_model, tv_name, tv_pincode, tv_price, tv_originalcharger, tv_notCharging;
    private TextView tv_powerbtnFaulty, tv_batteryFaulty, tv_cameraNotWorking, tv_wifiNotWorking;
    private TextView tv_earphone, tv_box, tv_mobileCondition, tv_mobileAge, tv_email, tv_m_switchOn;
    private TextView tv_mobileNo, tv_address, tv_city, tv_state, tv_validBill;
    /**
     * result holds the raw detail reply. failedReson holds the text typed in the failure dialog
     * and is read later by SendFailReason on its background thread.
     */
    private String result, failedReson;
    private Button complete, failed;
    /**
     * Service endpoint from GetUrl, shared by all three requests on this screen.
     */
    private String URL;
    /**
     * Set only by SingleInprogressItem from the detail record. agentID and inqId are sent with
     * both reports, and a null agentID marks a failed load.
     */
    private String id, agentID,  inqId;
    private Toolbar mtoolbar;
    private RelativeLayout layout ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_progress);
        mtoolbar = (Toolbar)findViewById(R.id.Inprogress_Activity_toolbar);
        setSupportActionBar(mtoolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Up navigation does not just finish: it starts MainActivity with openInprogress set to
        // true and then finishes this screen.
        mtoolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(),MainActivity.class);
                intent.putExtra("openInprogress",true);
                startActivity(intent);
                InProgressActivity.this.finish();
            }
        });
        Intent intent = getIntent();
        // This local id shadows the id field. The extra must be an integer string, or
        // Integer.valueOf throws NumberFormatException and onCreate fails; a launch with no extras
        // makes getExtras return null.
        String id = intent.getExtras().getString("Inprog_ID");
        product_id = Integer.valueOf(id);
        GetUrl u = new GetUrl();
        URL = u.getUrl();
        layout = (RelativeLayout)findViewById(R.id.inprogress_mainRelative);
        tv_model = (TextView)findViewById(R.id.tv_inprogress_model);
        tv_name = (TextView)findViewById(R.id.tv_inprogress_name);
        tv_price = (TextView)findViewById(R.id.tv_inprogress_price);
        tv_pincode = (TextView)findViewById(R.id.tv_inprogress_pincode);
        tv_earphone = (TextView)findViewById(R.id.tv_inprogress_earphone);
        tv_box = (TextView)findViewById(R.id.tv_inprogress_box);
        tv_originalcharger = (TextView)findViewById(R.id.tv_inprogress_originalcharger);
        tv_validBill = (TextView)findViewById(R.id.tv_inprogress_validbill);
        tv_powerbtnFaulty = (TextView)findViewById(R.id.tv_inprogress_powerbtnfaulty);
        tv_batteryFaulty = (TextView)findViewById(R.id.tv_inprogress_bttryfaulty);
        tv_cameraNotWorking = (TextView)findViewById(R.id.tv_inprogress_cameranotworkin);
        tv_m_switchOn = (TextView)findViewById(R.id.tv_inprogress_mobileSwitchOn);
        tv_wifiNotWorking = (TextView)findViewById(R.id.tv_inprogress_wifinotworking);
        tv_notCharging = (TextView)findViewById(R.id.tv_inprogress_notcharging);
        tv_mobileCondition = (TextView)findViewById(R.id.tv_inprogress_mobileCondition);
        tv_mobileAge = (TextView)findViewById(R.id.tv_inprogress_mobileAge);
        tv_email = (TextView)findViewById(R.id.tv_inprogress_email);
        tv_mobileNo = (TextView)findViewById(R.id.tv_inprogress_mobileNo);
        tv_address = (TextView)findViewById(R.id.tv_inprogress_address);
        tv_city = (TextView)findViewById(R.id.tv_inprogress_city);
        tv_state = (TextView)findViewById(R.id.tv_inprogress_state);
        complete = (Button)findViewById(R.id.button_inpro_complete);
        failed = (Button)findViewById(R.id.button_inpro_failed);
        // The load starts before the listeners are attached, but its modal spinner blocks taps
        // until onPostExecute dismisses it.
        SingleInprogressItem inPro = new SingleInprogressItem();
        inPro.execute();
        complete.setOnClickListener(this);
        failed.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        // Views are matched by identity against the two button fields. Each branch checks
        // connectivity first and, when offline, shows a snackbar instead of sending anything.
        if (view == complete){
            if (isNetWorkAvailable(getApplicationContext())){ inProgressComplete(); }
            else{
                Snackbar snackbar = Snackbar
                        .make(layout, "No Internet Connection", Snackbar.LENGTH_SHORT);
                snackbar.show();
                View sbView = snackbar.getView();
                TextView textView = (TextView)sbView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
                snackbar.show();
            }
        }
        if(view == failed){
            if (isNetWorkAvailable(getApplicationContext())){progressFailed();}
            else{
                Snackbar snackbar = Snackbar
                        .make(layout, "No Internet Connection", Snackbar.LENGTH_SHORT);
                snackbar.show();
                View sbView = snackbar.getView();
                TextView textView = (TextView)sbView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
                snackbar.show();
            }
        }
    }
    // Asks for a reason before reporting the item as failed
    private void progressFailed(){
        // Only a non-empty text is sent. Whitespace is not trimmed, so a reason of " " passes the
        // isEmpty check and is sent.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("REASON");
        final EditText inputReason = new EditText(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        inputReason.setLayoutParams(lp);
        alertDialog.setView(inputReason);
        alertDialog.setPositiveButton("Submit",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stored in a field rather than passed along, because SendFailReason reads
                // failedReson when its background work runs.
                failedReson  = inputReason.getText().toString();
                if (!failedReson.isEmpty()) { progressFailedOk();}
                else{ Snackbar snackbar = Snackbar.make(layout, "please provide reason for failing", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                    TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.RED);
                    snackbar.show();
                }
            } });
        alertDialog.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            // Cancel closes the dialog without storing a reason or sending anything.
            public void onClick(DialogInterface dialogInterface, int i) { dialogInterface.cancel(); } });
        alertDialog.show();
    }
    private void progressFailedOk(){
        SendFailReason spr = new SendFailReason();
        spr.execute();
    }
    private void inProgressComplete(){
        OnCompleteProgress onComplete = new OnCompleteProgress();
        onComplete.execute();

    }
    private void goToCompleteFrag(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled, so OK is the only way out. OK starts MainActivity with
        // OpenComplete set to true and finishes this screen.
        builder.setMessage("Congratulations!!").setCancelable(false).setIcon(R.mipmap.cong_icon)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(getApplicationContext(),MainActivity.class);
                        intent.putExtra("OpenComplete",true);
                        startActivity(intent);
                        InProgressActivity.this.finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Runs once the service has answered the failure report.
     */
    private void goToFailedFrag(){
        // Passes OpenFailed set to true to MainActivity, and finishing takes this item's screen
        // off the back stack.
        Intent intent = new Intent(getApplicationContext(),MainActivity.class);
        intent.putExtra("OpenFailed",true);
        startActivity(intent);
        this.finish();
    }
    public boolean isNetWorkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when an active network exists and reports connected. With no network,
        // getActiveNetworkInfo returns null and the result is false.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }
    // Loads the details of the selected in-progress item
    public class SingleInprogressItem extends AsyncTask<Void,Void,Void> {
        /**
         * The parsed values wait in these task fields until onPostExecute copies them into the
         * views on the UI thread.
         */
        ProgressDialog progressDialog = new ProgressDialog(InProgressActivity.this);
        String model, pin, name, price, earphone, box, orignal_charger, valid_bill, power_btn_faulty;
        String battery_faulty, camera_notworking, m_switchOn, wifi_notWorking, not_charging, mobile_condition;
        String mobile_age, email, mobileNo, address, city, state;

        @Override
        protected void onPreExecute() {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Calls the AgentInProgressDetails operation with the item number as ID. Setting
            // dotNet makes ksoap2 encode the request in the .NET style.
            SoapObject request = new SoapObject("http://tempuri.org/","AgentInProgressDetails");
            request.addProperty("ID",product_id);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            androidHttpTransport.debug = true;

            try {
                androidHttpTransport.call("http://tempuri.org/AgentInProgressDetails", envelope);
                // The reply is expected as a single string that holds a JSON array.
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                result = response.toString();
                if (result != null) {
                    JSONArray jArray = new JSONArray(result);
                    // Each pass reads element 0, so the values always come from the first record.
                    // An empty array skips the loop and leaves every field null.
                    for (int i = 0; i < jArray.length(); i++) {
                        model = jArray.getJSONObject(0).getString("Model");
                        pin = jArray.getJSONObject(0).getString("Pincode");
                        name = jArray.getJSONObject(0).getString("Name");
                        price = jArray.getJSONObject(0).getString("Cost");
                        box = jArray.getJSONObject(0).getString("Box");
                        battery_faulty = jArray.getJSONObject(0).getString("Battery_Faulty");
                        camera_notworking = jArray.getJSONObject(0).getString("camera_Notworking");
                        earphone = jArray.getJSONObject(0).getString("Earphone");
                        m_switchOn = jArray.getJSONObject(0).getString("M_Switch_On");
                        orignal_charger = jArray.getJSONObject(0).getString("orignal_Charger");
                        mobile_age = jArray.getJSONObject(0).getString("Mobile_Age");
                        mobile_condition = jArray.getJSONObject(0).getString("MobileCondition");
                        not_charging = jArray.getJSONObject(0).getString("Charging");
                        power_btn_faulty = jArray.getJSONObject(0).getString("Powerbutton");
                        valid_bill = jArray.getJSONObject(0).getString("ValidBill");
                        wifi_notWorking = jArray.getJSONObject(0).getString("WifiOrGps");
                        email = jArray.getJSONObject(0).getString("Email");
                        mobileNo = jArray.getJSONObject(0).getString("Mobile");
                        address = jArray.getJSONObject(0).getString("Address");
                        city = jArray.getJSONObject(0).getString("City");
                        state = jArray.getJSONObject(0).getString("State");
                        // These three go to activity fields rather than task fields because the
                        // report tasks read them.
                        id = jArray.getJSONObject(0).getString("ID");
                        agentID = jArray.getJSONObject(0).getString("AgentID");
                        inqId = jArray.getJSONObject(0).getString("inqno");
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
            // Skips dismissing the spinner and updating the views once the activity has been
            // destroyed, for example after leaving the screen during the load.
            if (isDestroyed()) return;
            progressDialog.dismiss();
            tv_model.setText(model);
            tv_name.setText(name);
            tv_price.setText(price);
            tv_pincode.setText(pin);
            tv_earphone.setText(earphone);
            tv_box.setText(box);
            tv_originalcharger.setText(orignal_charger);
            tv_validBill.setText(valid_bill);
            tv_powerbtnFaulty.setText(power_btn_faulty);
            tv_batteryFaulty.setText(battery_faulty);
            tv_cameraNotWorking.setText(camera_notworking);
            tv_m_switchOn.setText(m_switchOn);
            tv_wifiNotWorking.setText(wifi_notWorking);
            tv_notCharging.setText(not_charging);
            tv_mobileCondition.setText(mobile_condition);
            tv_mobileAge.setText(mobile_age);
            tv_email.setText(email);
            tv_mobileNo.setText(mobileNo);
            tv_address.setText(address);
            tv_city.setText(city);
            tv_state.setText(state);
            // Without the agent and inquiry the reports can't be sent, so their buttons go off.
            if (agentID == null) {
                Snackbar.make(layout, "Details could not be loaded", Snackbar.LENGTH_SHORT).show();
                complete.setEnabled(false);
                failed.setEnabled(false);
            }
        }
    }
// Reports the item as complete
public class OnCompleteProgress extends AsyncTask<Void,Void,Void>{
    /**
     * The same spinner as the detail load, which cannot be cancelled, blocks repeated taps while
     * the report is in flight.
     */
    ProgressDialog progressDialog = new ProgressDialog(InProgressActivity.this);
    String resultComplete;
    int agent_ID;
    @Override
    protected void onPreExecute() {
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading");
        progressDialog.show();
        // agentID holds an integer string from the detail load; the button is off without it.
        agent_ID = Integer.valueOf(agentID);
    }
    @Override
    protected Void doInBackground(Void... voids) {
        SoapObject request = new SoapObject("http://tempuri.org/","AgentStatustoComplete");
        request.addProperty("InqID",inqId);
        // InqID goes as the raw string from the detail record, and AgentID as the integer parsed
        // in onPreExecute.
        request.addProperty("AgentID",agent_ID);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
        androidHttpTransport.debug = true;
        try {
            androidHttpTransport.call("http://tempuri.org/AgentStatustoComplete",envelope);
            SoapPrimitive response = (SoapPrimitive)envelope.getResponse();
            // Any reply counts as success; its content is not inspected.
            resultComplete = response.toString();
        } catch (IOException e) {
            // On an error resultComplete stays null, and onPostExecute turns that into a retry
            // snackbar.
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Dismissed before either outcome so the spinner never outlives the request.
        progressDialog.dismiss();
        // The congratulations dialog appears only when the service answered the call.
        if (resultComplete != null) goToCompleteFrag();
        else Snackbar.make(layout, "Request failed, try again", Snackbar.LENGTH_SHORT).show();
    }
}

    // Reports the item as failed with the entered reason
    public class SendFailReason extends AsyncTask<Void,Void,Void>{
        /**
         * Unlike the completion task, this one shows no spinner, so the screen stays usable while
         * the report is sent.
         */
        String resultFailed;
        int agent_ID;
        @Override
        protected void onPreExecute() {
            // Parsed on the UI thread before the request. It relies on the failed button being
            // disabled whenever the detail load left agentID null.
            agent_ID = Integer.valueOf(agentID);
        }
        @Override
        protected Void doInBackground(Void... voids) {
            SoapObject request = new SoapObject("http://tempuri.org/", "AgentStatustoFailed");
            request.addProperty("InqID", inqId);
            request.addProperty("AgentID", agent_ID);
            // failedReson is the non-empty text submitted from the reason dialog.
            request.addProperty("Reason", failedReson);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            androidHttpTransport.debug = true;
            try {
                androidHttpTransport.call("http://tempuri.org/AgentStatustoFailed", envelope);
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                // As in OnCompleteProgress, any reply text counts as success.
                resultFailed = response.toString();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // A null result, left by a network or SOAP error, keeps the agent on this screen with
            // a retry snackbar.
            if (resultFailed != null) goToFailedFrag();
            else Snackbar.make(layout, "Request failed, try again", Snackbar.LENGTH_SHORT).show();
        }
    }

}
