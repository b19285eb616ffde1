/*
 * Lists an agent's failed jobs, with brand, price and reason, from a SOAP web service.
 * onCreateView reads the agent ID from default SharedPreferences and the URL from GetUrl, creates
 * the row list and starts OnFailedProgress. The task parses the ID to an int in onPreExecute,
 * calls AgentFailed off the UI thread and maps each JSON object of the reply to a row.
 * onPostExecute binds the rows to the list or shows the empty-list image; tapping a row here does
 * nothing.
 */
package com.brasazo.x.cashonpick.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.brasazo.x.cashonpick.R;
import com.brasazo.x.cashonpick.others.GetUrl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

@SuppressWarnings({"ALL", "deprecation"})
public class Failed extends Fragment {

    // doInBackground appends to it and onPostExecute reads it; it is created in onCreateView
    // before the task starts.
    private ArrayList<HashMap<String, String>> arrayList_failed;
   private ListView listview_failed;
   private String result, agent_id;
    private ImageView empty_list,noInternet;
    public class OnFailedProgress extends AsyncTask<Void, Void, Void> {

        /**
         * Made when the task is constructed, using the activity attached in onCreateView.
         */
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        /**
         * Set in onPreExecute from agent_id and sent as the AgentID property; for example, "42"
         * becomes 42.
         */
        int id;
        @Override
        protected void onPreExecute() {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading data Please Wait...");
            progressDialog.show();
            // Same numeric parse as the Completed tab; an unset ID is "0", no agent.
            id = Integer.valueOf(agent_id);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            final String METHODNAME = "AgentFailed";

            final String TAG_id = "ID";
            final String TAG_brand = "Brand";
            final String TAG_price = "Cost";
            final String TAG_date = "EntryDate";
            final String TAG_reason = "Reason";
            SoapObject requestFailed = new SoapObject(NAMESPACE, METHODNAME);
            requestFailed.addProperty("AgentID", id);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Makes ksoap2 format the request the way .NET web services expect; the action string
            // below is the namespace plus the method name.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(requestFailed);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            androidHttpTransport.debug = true;
            final String SOAP_ACTION = "http://tempuri.org/AgentFailed";
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                // The reply is one string holding a JSON array of failure records.
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                result = response.toString();
                if (result != null) {
                    JSONArray jArray = new JSONArray(result);

                    for (int i = 0; i < jArray.length(); i++) {

                        // ID and EntryDate are read and then discarded, but getString still throws
                        // a JSONException when either key is missing, which ends the loop.
                        jArray.getJSONObject(i).getString(TAG_id);
                        String brand = jArray.getJSONObject(i).getString(TAG_brand);
                        String price = jArray.getJSONObject(i).getString(TAG_price);
                        jArray.getJSONObject(i).getString(TAG_date);
                        String reason = jArray.getJSONObject(i).getString(TAG_reason);

                        HashMap<String, String> fail = new HashMap<String, String>();

                        // Only the three keys bound in onPostExecute are stored; for example,
                        // {"Brand":"B","Cost":"C","Reason":"R",...} gives brand B, price C and
                        // reason R.
                        fail.put("brand", brand);
                        fail.put("price", price);
                        fail.put("reason", reason);
                        arrayList_failed.add(fail);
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
            // Once the fragment has left its activity there is no list or dialog to update.
            if (getActivity() == null) return;
            progressDialog.dismiss();
            final String TAG_brand = "brand";
            final String TAG_price = "price";
            final String TAG_reason = "reason";

            // Keys and view IDs pair up by position: brand to tv_model_failed, price to
            // tv_price_failed and reason to tv_reason_failed.
            ListAdapter adapter = new SimpleAdapter(
                    getActivity(), arrayList_failed,
                    R.layout.single_item_failed, new String[]{TAG_brand, TAG_price, TAG_reason}, new int[]{R.id.tv_model_failed,
                    R.id.tv_price_failed, R.id.tv_reason_failed});
            // No rows, whether from an empty array or a failed call, leave the list without an
            // adapter and show the empty-list image.
            if (adapter.getCount() != 0) {
                listview_failed.setAdapter(adapter);
            } else {

                empty_list.setVisibility(View.VISIBLE);
            }

        }
    }



    private String NAMESPACE = "http://tempuri.org/";
    private String URL;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_failed, container, false);
        noInternet = (ImageView) view.findViewById(R.id.nointernet_in_failedFrag);
        // Only shows the no-connection image; the request still runs.
        if(isNetWorkAvailable(getActivity()) == false)
            noInternet.setVisibility(View.VISIBLE);
        empty_list = (ImageView) view.findViewById(R.id.failed_empty_list_image);
        GetUrl u = new GetUrl();
        URL = u.getUrl();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Defaults to "0" when no ID was saved, which the task parses to 0.
        agent_id = pref.getString("ID", "0");
        listview_failed = (ListView) view.findViewById(R.id.list_failed);
        arrayList_failed = new ArrayList<>();
        OnFailedProgress OnFailed = new OnFailedProgress();
        OnFailed.execute();

        return view;
    }

    // Returns false when there is no active network or when it is not connected.
    public boolean isNetWorkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        return connectivityManager.getActiveNetworkInfo() != null &&

                connectivityManager.getActiveNetworkInfo().isConnected();
    }
}
