/*
 * Fetches one inquiry by the "PRODUCT_ID" intent extra and fills 21 text views: the item fields
 * plus email, mobile number, address, city and state. onCreate binds the views, takes the endpoint
 * from GetUrl, and starts CompleteDetails. That task calls the SOAP method AgentInProgressDetails,
 * parses the JSON array reply on its worker thread, and keeps the values in its own fields.
 * onPostExecute then copies them into the views on the main thread. The toolbar's back arrow
 * returns to MainActivity with the OpenComplete extra.
 */
package com.brasazo.x.cashonpick;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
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

/**
 * Read-only view of one completed inquiry, showing the item details together with the customer's
 * contact and address fields.
 */
public class CompleteActivity extends AppCompatActivity {

    /**
     * SOAP endpoint read in onCreate before CompleteDetails starts.
     */
    private String URL;
    private Toolbar mtoolbar;
    /**
     * Sent as "ID" in the AgentInProgressDetails request.
     */
    private int product_id;
    /**
     * Raw JSON text of the reply, written on the task's worker thread.
     */
    private String result;

    private TextView tv_model, tv_name, tv_price, tv_pincode, tv_earphone, tv_box, tv_originalcharger,
            tv_validBill, tv_powerbtnFaulty, tv_batteryFaulty, tv_cameraNotWorking, tv_m_switchOn,
            tv_wifiNotWorking, tv_notCharging, tv_mobileCondition, tv_mobileAge, tv_email, tv_mobileNo,
            tv_address, tv_city, tv_state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete);

        mtoolbar = (Toolbar) findViewById(R.id.complete_Activity_toolbar);
        setSupportActionBar(mtoolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Starts MainActivity with OpenComplete=true and finishes this screen.
        mtoolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra("OpenComplete", true);
                startActivity(intent);
                finish();
            }
        });

        Intent intent = getIntent();
        // The intent must carry extras with a numeric "PRODUCT_ID"; Integer.valueOf throws
        // NumberFormatException otherwise.
        Bundle bundle = intent.getExtras();
        String pro_id = bundle.getString("PRODUCT_ID");
        product_id = Integer.valueOf(pro_id);

        GetUrl u = new GetUrl();
        URL = u.getUrl();

        tv_model = (TextView) findViewById(R.id.tv_complete_model);
        tv_name = (TextView) findViewById(R.id.tv_complete_name);
        tv_price = (TextView) findViewById(R.id.tv_complete_price);
        tv_pincode = (TextView) findViewById(R.id.tv_complete_pincode);
        tv_earphone = (TextView) findViewById(R.id.tv_complete_earphone);
        tv_box = (TextView) findViewById(R.id.tv_complete_box);
        tv_originalcharger = (TextView) findViewById(R.id.tv_complete_originalcharger);
        tv_validBill = (TextView) findViewById(R.id.tv_complete_validbill);
        tv_powerbtnFaulty = (TextView) findViewById(R.id.tv_complete_powerbtnfaulty);
        tv_batteryFaulty = (TextView) findViewById(R.id.tv_complete_bttryfaulty);
        tv_cameraNotWorking = (TextView) findViewById(R.id.tv_complete_cameranotworkin);
        tv_m_switchOn = (TextView) findViewById(R.id.tv_complete_mobileSwitchOn);
        tv_wifiNotWorking = (TextView) findViewById(R.id.tv_complete_wifinotworking);
        tv_notCharging = (TextView) findViewById(R.id.tv_complete_notcharging);
        tv_mobileCondition = (TextView) findViewById(R.id.tv_complete_mobileCondition);
        tv_mobileAge = (TextView) findViewById(R.id.tv_complete_mobileAge);
        tv_email = (TextView) findViewById(R.id.tv_complete_email);
        tv_mobileNo = (TextView) findViewById(R.id.tv_complete_mobileNo);
        tv_address = (TextView) findViewById(R.id.tv_complete_address);
        tv_city = (TextView) findViewById(R.id.tv_complete_city);
        tv_state = (TextView) findViewById(R.id.tv_complete_state);

        // Started last, so every view it writes to is already bound.
        CompleteDetails completeDetails = new CompleteDetails();
        completeDetails.execute();

    }

    public class CompleteDetails extends AsyncTask<Void, Void, Void> {

        /**
         * Created with the activity as its context when the task is built on the main thread.
         */
        ProgressDialog progressDialog = new ProgressDialog(CompleteActivity.this);
        String model, pin, name, price, earphone, box, orignal_charger, valid_bill, power_btn_faulty, battery_faulty,camera_notworking;
        String m_switchOn, wifi_notWorking, not_charging, mobile_condition, mobile_age;
        /**
         * Contact fields that this reply carries beyond the item fields.
         */
        String email, mobileNo, address, city, state;

        @Override
        protected void onPreExecute() {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            // The dialog can't be cancelled, so it stays up until onPostExecute dismisses it.
            progressDialog.setMessage("loading!! wait...");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // The SOAP action passed to call below is this namespace plus this method name, so the
            // two must change together.
            SoapObject request = new SoapObject("http://tempuri.org/", "AgentInProgressDetails");
            request.addProperty("ID", product_id);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            androidHttpTransport.debug = true;
            try {
                androidHttpTransport.call("http://tempuri.org/AgentInProgressDetails", envelope);
                // If call throws, this and the parsing below are skipped, and every field stays
                // null.
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                result = response.toString();
                if (result != null) {
                    JSONArray jsonArray = new JSONArray(result);
                    // Every pass reads element 0, so the first object supplies all values. An
                    // empty array skips the loop and leaves the fields null. A missing key throws
                    // JSONException: fields read before it keep their values, and later ones stay
                    // null.
                    for (int i=0; i<jsonArray.length(); i++) {
                        model = jsonArray.getJSONObject(0).getString("Model");
                        pin = jsonArray.getJSONObject(0).getString("Pincode");
                        name = jsonArray.getJSONObject(0).getString("Name");
                        price = jsonArray.getJSONObject(0).getString("Cost");
                        box = jsonArray.getJSONObject(0).getString("Box");
                        battery_faulty = jsonArray.getJSONObject(0).getString("Battery_Faulty");
                        camera_notworking = jsonArray.getJSONObject(0).getString("camera_Notworking");
                        earphone = jsonArray.getJSONObject(0).getString("Earphone");
                        m_switchOn = jsonArray.getJSONObject(0).getString("M_Switch_On");
                        orignal_charger = jsonArray.getJSONObject(0).getString("orignal_Charger");
                        mobile_age = jsonArray.getJSONObject(0).getString("Mobile_Age");
                        mobile_condition = jsonArray.getJSONObject(0).getString("MobileCondition");
                        not_charging = jsonArray.getJSONObject(0).getString("Charging");
                        power_btn_faulty = jsonArray.getJSONObject(0).getString("Powerbutton");
                        valid_bill = jsonArray.getJSONObject(0).getString("ValidBill");
                        wifi_notWorking = jsonArray.getJSONObject(0).getString("WifiOrGps");
                        email = jsonArray.getJSONObject(0).getString("Email");
                        mobileNo = jsonArray.getJSONObject(0).getString("Mobile");
                        address = jsonArray.getJSONObject(0).getString("Address");
                        city = jsonArray.getJSONObject(0).getString("City");
                        state = jsonArray.getJSONObject(0).getString("State");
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
            // A screen destroyed meanwhile (turned, closed) has no dialog or views to update.
            if (isDestroyed()) return;
            progressDialog.dismiss();

            // Each view gets the field parsed for it, so a field left null by a failed call or
            // parse is passed to setText as null.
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
        }
    }
}
