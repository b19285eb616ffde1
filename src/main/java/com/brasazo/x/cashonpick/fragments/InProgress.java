/*
 * Lists an agent's jobs in progress from a SOAP web service and opens InProgressActivity for a
 * tapped row. onCreateView reads the agent ID from default SharedPreferences and the URL from
 * GetUrl, creates the row list and starts InProgProcess. That task calls AgentInProgress off the
 * UI thread, passing the ID as the stored string, and maps each JSON object of the reply to cost,
 * brand and id. onPostExecute binds those maps to the list or shows the empty-list image.
 */
package com.brasazo.x.cashonpick.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.brasazo.x.cashonpick.InProgressActivity;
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

@SuppressWarnings("deprecation")
public class InProgress extends Fragment {

    /**
     * doInBackground appends to it and onPostExecute reads it; it is created before the task
     * starts.
     */
    private ArrayList<HashMap<String, String>> arrayList_inprogress;
    private ListView list_inProgress;
    private ImageView empty_list,noInternet;

    /**
     * agent_id is sent unparsed, unlike in Completed and Failed, which convert it to an int first.
     */
    private String result, agent_id;

    public class InProgProcess extends AsyncTask<Void, Void, Void> {
        /**
         * Built when the task object is constructed, with the activity attached in onCreateView;
         * being non-cancelable, it stays up until onPostExecute dismisses it.
         */
        ProgressDialog progressDialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("please wait..");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            final String METHODNAME = "AgentInProgress";
            final String TAG_cost = "Cost";
            final String TAG_brand = "Brand";
            final String TAG_id = "ID";
            SoapObject requestInprogress = new SoapObject(NAMESPACE, METHODNAME);
            // An unset preference gives an empty string, which is sent as it is.
            requestInprogress.addProperty("AgentID", agent_id);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Makes ksoap2 format the request the way .NET web services expect; the action below
            // is the namespace plus the method name.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(requestInprogress);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            androidHttpTransport.debug = true;
            final String SOAP_ACTION = "http://tempuri.org/AgentInProgress";
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                // The reply is one string holding a JSON array; for example,
                // {"Cost":"C","Brand":"B","ID":"5"} becomes a map with cost C, brand B and id 5.
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                result = response.toString();
                if (result != null) {
                    JSONArray jArray = new JSONArray(result);

                    for (int i = 0; i < jArray.length(); i++) {

                        String cost = jArray.getJSONObject(i).getString(TAG_cost);
                        String brand = jArray.getJSONObject(i).getString(TAG_brand);
                        String id = jArray.getJSONObject(i).getString(TAG_id);
                        HashMap<String, String> inProgress = new HashMap<String, String>();
                        inProgress.put("cost", cost);
                        inProgress.put("brand", brand);
                        inProgress.put("id", id);
                        // Rows are appended one by one, so a missing key in a later object ends
                        // the loop and the earlier rows are kept.
                        arrayList_inprogress.add(inProgress);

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
            final String TAG_cost = "cost";
            final String TAG_brand = "brand";
            final String TAG_id = "id";
            // Keys and view IDs pair up by position; id lands in tv_id_inprogress, which the click
            // handler reads back.
            ListAdapter adapter = new SimpleAdapter(
                    getActivity(), arrayList_inprogress,
                    R.layout.single_item_inprogress, new String[]{TAG_cost, TAG_brand, TAG_id}, new int[]{R.id.tv_price_inprogress, R.id.tv_brand_inprogress, R.id.tv_id_inprogress});
            // No rows, whether from an empty array or a failed call, leave the list without an
            // adapter and show the empty-list image.
            if (adapter.getCount() != 0) {
                list_inProgress.setAdapter(adapter);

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
        View view = inflater.inflate(R.layout.fragment_in_progress, container, false);
        noInternet = (ImageView) view.findViewById(R.id.nointernet_in_inprogressFrag);
        empty_list = (ImageView) view.findViewById(R.id.inpro_empty_list_image);
        // Only shows the no-connection image; the request still runs.
        if(isNetWorkAvailable(getActivity()) == false)
            noInternet.setVisibility(View.VISIBLE);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Defaults to an empty string when no ID was saved.
        agent_id = pref.getString("ID", "");


        GetUrl u = new GetUrl();
        URL = u.getUrl();

        list_inProgress = (ListView) view.findViewById(R.id.list_inprogress);
        arrayList_inprogress = new ArrayList<>();
        InProgProcess inproProcess = new InProgProcess();
        inproProcess.execute();

        list_inProgress.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {

                // The ID is taken from the row's bound text view and passed under the extra
                // "Inprog_ID".
                String Inprog_Id = ((TextView) view.findViewById(R.id.tv_id_inprogress)).getText().toString();
                Intent intent = new Intent(getActivity(), InProgressActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("Inprog_ID", Inprog_Id);
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });

        return view;
    }

    /**
     * Returns false when there is no active network or when it is not connected.
     */
    public boolean isNetWorkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        return connectivityManager.getActiveNetworkInfo() != null &&

                connectivityManager.getActiveNetworkInfo().isConnected();
    }
}
