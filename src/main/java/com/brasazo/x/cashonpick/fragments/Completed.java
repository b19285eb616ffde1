/*
 * Lists an agent's completed jobs from a SOAP web service and opens CompleteActivity for a tapped
 * row. onCreateView reads the agent ID from default SharedPreferences and the service URL from
 * GetUrl, creates the row list and starts CompleteProcess. The task parses that ID to an int
 * before the call, requests AgentCompleted off the UI thread and turns each JSON object of the
 * reply into a map of name, brand, price, date and id. onPostExecute then binds the maps to the
 * list or shows the empty-list image.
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

import com.brasazo.x.cashonpick.CompleteActivity;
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
public class Completed  extends Fragment {


    // Used by the two threads in turn: doInBackground appends to it, and onPostExecute reads it
    // after doInBackground returns.
    private  ArrayList<HashMap<String, String>> arrayList_complete;
    private ListView listview_complete;
    // agent_id is the raw preference string; result holds the reply text.
    private  String result,agent_id;
    private ImageView empty_list,noInternet;

    public class CompleteProcess extends AsyncTask<Void, Void, Void> {

        /**
         * Created with the activity that is attached when onCreateView builds the task; being
         * non-cancelable, it stays up until onPostExecute dismisses it.
         */
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        /**
         * Set in onPreExecute, so doInBackground sends the int form of agent_id.
         */
        int id;
        @Override
        protected void onPreExecute() {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading data Please Wait...");
            progressDialog.show();
            // Parses the stored ID on the UI thread; without a saved login it is "0", no agent.
            id = Integer.valueOf(agent_id);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            final String  METHODNAME = "AgentCompleted";
            final String TAG_id = "ID";
            final String TAG_brand = "Brand";
            final String TAG_price = "Cost";
            final String TAG_date = "EntryDate";
            final String TAG_name = "Name";
            SoapObject requestPicked = new SoapObject(NAMESPACE, METHODNAME);
            // Sent as an int; for example, a stored "42" goes out as 42.
            requestPicked.addProperty("AgentID", id);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Makes ksoap2 format the request the way .NET web services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(requestPicked);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            androidHttpTransport.debug = true;
            // The SOAP action is the namespace followed by the method name.
            final String SOAP_ACTION = "http://tempuri.org/AgentCompleted";
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                // The reply is one string holding a JSON array; an object such as
                // {"ID":"3","Brand":"B","Cost":"C","EntryDate":"D","Name":"N"} becomes a map keyed
                // id, brand, price, date and name.
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                result = response.toString();
                if (result != null) {
                    JSONArray jArray = new JSONArray(result);

                    for (int i = 0; i < jArray.length(); i++) {

                        // This local id shadows the task's int id field, which has already been
                        // sent.
                        String id = jArray.getJSONObject(i).getString(TAG_id);
                        String brand = jArray.getJSONObject(i).getString(TAG_brand);
                        String price = jArray.getJSONObject(i).getString(TAG_price);
                        String date = jArray.getJSONObject(i).getString(TAG_date);
                        String name = jArray.getJSONObject(i).getString(TAG_name);
                        HashMap<String, String> complete = new HashMap<String, String>();
                        complete.put("name", name);
                        complete.put("brand", brand);
                        complete.put("price", price);
                        complete.put("date", date);
                        complete.put("id", id);
                        // Rows are added one at a time, so a missing key in a later object ends
                        // the loop and the earlier rows are kept.
                        arrayList_complete.add(complete);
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
            final String TAG_id = "id";
            final String TAG_brand = "brand";
            final String TAG_price = "price";
            final String TAG_date = "date";
            final String TAG_name = "name";
            // The from keys and to view IDs pair up by position; id goes to list_item_complete_id,
            // which the click handler reads back.
            ListAdapter adapter = new SimpleAdapter(
                    getActivity(), arrayList_complete,
                    R.layout.single_item_complete, new String[]{TAG_name,TAG_brand, TAG_price,TAG_date,TAG_id}, new int[]{R.id.tv_name_complete,R.id.tv_brand_complete,
                    R.id.tv_price_complete, R.id.tv_date_complete,R.id.list_item_complete_id});
            // An empty list, whether from no data or a failed call, leaves the adapter unset and
            // shows the empty-list image.
            if (adapter.getCount() != 0) {
                listview_complete.setAdapter(adapter);
            } else{

                empty_list.setVisibility(View.VISIBLE);
            }

        }
    }
    private String NAMESPACE = "http://tempuri.org/";
    private String URL;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_completed, container, false);

        noInternet = (ImageView) view.findViewById(R.id.nointernet_in_completeFrag);
        // Only shows the no-connection image; the request still runs.
        if(isNetWorkAvailable(getActivity()) == false)
            noInternet.setVisibility(View.VISIBLE);


        empty_list = (ImageView) view.findViewById(R.id.complete_empty_list_image);

        GetUrl u = new GetUrl();
        URL = u.getUrl();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Agent ID comes from default preferences under "ID"; "0" when it was never saved.
        agent_id = pref.getString("ID", "0");
        listview_complete = (ListView) view.findViewById(R.id.list_complete);
        // Created before execute(), because the task appends to it.
        arrayList_complete = new ArrayList<>();
        CompleteProcess completeProcess = new CompleteProcess();
        completeProcess.execute();

        listview_complete.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                // The product ID comes from the row's bound text view, not from the position
                // argument.
                String product_Id = ((TextView) view.findViewById(R.id.list_item_complete_id)).getText().toString();
                Intent intent = new Intent(getActivity(), CompleteActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("PRODUCT_ID", product_Id);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        return view;
    }

    // Returns false when there is no active network or when it is not connected.
    public boolean isNetWorkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        return connectivityManager.getActiveNetworkInfo() != null &&

                connectivityManager.getActiveNetworkInfo().isConnected();
    }
}
