/*
 * Shows the items an agent can take as a tappable list, fetched from a SOAP web service.
 * onCreateView reads the agent ID from the fragment arguments and the service URL from GetUrl,
 * creates the shared row list, then starts ProcessAvailable. That task shows a blocking spinner,
 * calls AgentAvailableInq off the UI thread and turns each object of the JSON array in the reply
 * into one map. onPostExecute binds those maps to rows or shows the empty-list image, and tapping
 * a row opens AvailableActivity with the item and inquiry IDs read back from the row.
 */
package com.brasazo.x.cashonpick.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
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

import com.brasazo.x.cashonpick.AvailableActivity;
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
public class Available extends Fragment {

    // Filled by the background task and read by onPostExecute; it is created in onCreateView
    // before the task starts, so it starts empty each time the view is created.
    private ArrayList<HashMap<String, String>> arrayList_available;
    private ListView list_available;
    private ImageView empty_list,noInternet;
    // id holds the agent ID from the arguments; result keeps the raw JSON text of the last reply.
    String result, id;
    public class ProcessAvailable extends AsyncTask<Void, Void, Void> {

        /**
         * Built when the task object is constructed, so it uses the activity attached at that
         * moment in onCreateView; being non-cancelable, it stays up until onPostExecute dismisses
         * it.
         */
        ProgressDialog progressDialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading data Please Wait...");
            progressDialog.show();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            String METHODNAME = "AgentAvailableInq";
            final String TAG_id = "ID";
            final String TAG_brand = "Brand";
            final String TAG_pincode = "Pincode";
            final String TAG_cost = "Cost";
            final String TAG_INQID = "INQID";

            SoapObject requestAvailable = new SoapObject(NAMESPACE, METHODNAME);
            // Sent as the string taken from the arguments, unlike Completed and Failed, which send
            // a parsed int.
            requestAvailable.addProperty("AgentID", id);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Makes ksoap2 format the request the way .NET web services expect; the action string
            // below is the namespace followed by the method name.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(requestAvailable);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            androidHttpTransport.debug = true;
            final String SOAP_ACTION = "http://tempuri.org/AgentAvailableInq";
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                // The service returns one string holding a JSON array; for example
                // [{"ID":"7","Brand":"B","Pincode":"P","Cost":"C","INQID":"9"}] becomes one map
                // with id 7, brand B, pincode P, price C and inqId 9.
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                result = response.toString();
                if (result != null) {
                    JSONArray jArray = new JSONArray(result);
                    for (int i = 0; i < jArray.length(); i++) {

                        // This local id shadows the agent-ID field; the request above has already
                        // used the field.
                        String id = jArray.getJSONObject(i).getString(TAG_id);
                        String brand = jArray.getJSONObject(i).getString(TAG_brand);
                        String pincode = jArray.getJSONObject(i).getString(TAG_pincode);
                        String price = jArray.getJSONObject(i).getString(TAG_cost);
                        String inqId = jArray.getJSONObject(i).getString(TAG_INQID);

                        HashMap<String, String> available = new HashMap<String, String>();
                        available.put("id", id);
                        available.put("brand", brand);
                        available.put("pincode", pincode);
                        available.put("price", price);
                        available.put("inqId", inqId);
                        // Rows are appended as they are parsed, so if a later object lacks a key,
                        // the JSONException ends the loop and the earlier rows still appear.
                        arrayList_available.add(available);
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
            final String TAG_pincode = "pincode";
            final String TAG_price = "price";
            final String TAG_INQID = "inqId";

            // SimpleAdapter pairs the from keys with the to view IDs by position: brand to
            // tv_brand_available, then pincode and price, then id and inqId to the views the click
            // handler reads.
            ListAdapter adapter = new SimpleAdapter(
                    getActivity(), arrayList_available,
                    R.layout.single_item_available, new String[]{TAG_brand, TAG_pincode, TAG_price, TAG_id, TAG_INQID}, new int[]{R.id.tv_brand_available, R.id.tv_pincode_available,
                    R.id.tv_price_available, R.id.list_item_available_id, R.id.list_item_available_inqId});

            // Zero rows, whether from an empty reply or a failed call, leave the list without an
            // adapter and show the empty-list image instead.
            if (adapter.getCount() != 0)
                list_available.setAdapter(adapter);
            else
                empty_list.setVisibility(View.VISIBLE);

        }
    }



    private String NAMESPACE = "http://tempuri.org/";
    private String URL;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_available, container, false);

        Bundle bundle = getArguments();
        // Requires arguments carrying "ID"; getArguments returns null for a fragment created
        // without arguments.
        id = bundle.getString("ID");

        GetUrl u = new GetUrl();
        URL = u.getUrl();

        noInternet = (ImageView)view.findViewById(R.id.nointernet_in_availableFrag);
        // Only shows the no-connection image; the fetch below still runs, and its failure is
        // handled like any other.
        if(isNetWorkAvailable(getActivity()) == false)
            noInternet.setVisibility(View.VISIBLE);


        empty_list = (ImageView) view.findViewById(R.id.avail_empty_list_image);
        list_available = (ListView) view.findViewById(R.id.list_available);
        // Must exist before execute(), because doInBackground appends to it.
        arrayList_available = new ArrayList<>();

        ProcessAvailable processAvailable = new ProcessAvailable();
        processAvailable.execute();

        list_available.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                // Both IDs come from the tapped row's bound text views, not from the position
                // argument.
                String product_Id = ((TextView) view.findViewById(R.id.list_item_available_id)).getText().toString();
                String inqId = ((TextView) view.findViewById(R.id.list_item_available_inqId)).getText().toString();
                Intent intent = new Intent(getActivity(), AvailableActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("PRODUCT_ID", product_Id);
                bundle.putString("INQID", inqId);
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
