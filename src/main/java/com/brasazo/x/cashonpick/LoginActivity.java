/*
 * Logs an agent in through a SOAP web service, then registers the device's Firebase token before
 * opening MainActivity. A tap on the login button starts ProcessLogin when a network is connected.
 * If ProcessLogin parses a reply, it chains to SendDeviceId, whose completion always calls
 * newActivity. newActivity saves the session and the agent's identifiers in the default shared
 * preferences and replaces this screen with MainActivity. The steps share state through activity
 * fields, so each task reads values the previous one set.
 */
package com.brasazo.x.cashonpick;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.brasazo.x.cashonpick.others.GetUrl;
import com.brasazo.x.cashonpick.others.SessionManager;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class LoginActivity extends AppCompatActivity {
    private String URL;
    private Button btnLogin;
    private EditText etUserName, etPassword;
    /**
     * email and password are read from the inputs in ProcessLogin.onPreExecute; name comes from
     * the login reply.
     */
    private String email, name, password;
    RelativeLayout relativeLayout;
    /**
     * Filled from the first element of the login reply. id stays null when the reply could not be
     * parsed, and that null is how a failed login is detected.
     */
    private String result, id, agentId, userId;
    SessionManager session;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // mainClose is called on a fresh MainActivity instance created here, not on a running one.
        MainActivity mainActivity = new MainActivity();
        mainActivity.mainClose();
        session = new SessionManager(getApplicationContext());
        relativeLayout = (RelativeLayout)findViewById(R.id.login_relativ);
        GetUrl u = new GetUrl();
        URL = u.getUrl();
        btnLogin = (Button)findViewById(R.id.btnLogin);
        etUserName = (EditText)findViewById(R.id.input_email);
        etPassword = (EditText)findViewById(R.id.input_password);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login only starts when a network is connected; otherwise a red snackbar is shown
                // and nothing is sent.
                if (isNetWorkAvailable(getApplicationContext())){
                    ProcessLogin login = new ProcessLogin();
                    login.execute();
                }else {
                    Snackbar snackbar = Snackbar
                            .make(relativeLayout, "No Internet Connection", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                    View sbView = snackbar.getView();
                    TextView textView = (TextView)sbView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.RED);
                    snackbar.show();
                }

            }
        });
    }
    public class ProcessLogin extends AsyncTask<Void, Void,Void> {
        ProgressDialog progressDialog = new ProgressDialog(LoginActivity.this);
        @Override
        protected void onPreExecute() {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("User Logging in...");
            progressDialog.show();
            // Inputs are read here on the UI thread before doInBackground, and trimmed, so "user "
            // and "user" send the same Userid.
            email = etUserName.getText().toString().trim();
            password = etPassword.getText().toString().trim();
        }
        @Override
        protected Void doInBackground(Void... voids) {
            // Calls the login operation with Userid and Password, using the same .NET-style
            // envelope as the other requests.
            SoapObject request = new SoapObject("http://tempuri.org/","login");
            request.addProperty("Userid",email);
            request.addProperty("Password",password);
            SoapSerializationEnvelope soapSerializationEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapSerializationEnvelope.dotNet = true;
            soapSerializationEnvelope.setOutputSoapObject(request);
            HttpTransportSE androidHttptransfer = new HttpTransportSE(URL);
            androidHttptransfer.debug = true;
            try {
                androidHttptransfer.call("http://tempuri.org/login",soapSerializationEnvelope);
                SoapPrimitive response = (SoapPrimitive)soapSerializationEnvelope.getResponse();
                result = response.toString();
                // A reply that is not a JSON array throws JSONException before id is set, which
                // leaves id null.
                JSONArray jArray = new JSONArray(result);
                id = jArray.getJSONObject(0).getString("ID");
                name = jArray.getJSONObject(0).getString("Name");
                agentId = jArray.getJSONObject(0).getString("AgentId");
                userId = jArray.getJSONObject(0).getString("A_Userid");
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
            progressDialog.dismiss();
            // With no id, the raw reply text is shown as a toast in place of moving on.
            if (id != null){
                startSendingData();
            }else{
                Toast.makeText(getApplicationContext(),result,Toast.LENGTH_SHORT).show();
            }
        }
    }
    void startSendingData(){
        SendDeviceId send = new SendDeviceId();
        send.execute();
    }
    private void newActivity(){
        // The session is saved first, then the identifiers. commit writes synchronously, so the
        // values are stored before MainActivity starts, and finish takes the login screen off the
        // back stack.
        session.createLoginSession(name,email);
        Intent myintent = new Intent(this,MainActivity.class);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("ID",id);
        edit.putString("NAME",name);
        edit.putString("AGENTID",agentId);
        edit.putString("USERID",userId);
        edit.commit();
        startActivity(myintent);
        LoginActivity.this.finish();
    }
    public class SendDeviceId extends AsyncTask<Void,Void,Void>{

        String deviceId, sender_result;
        int int_id ;
        @Override
        protected void onPreExecute() {
            // The token is read on the UI thread. Parsing int_id requires the login ID to be an
            // integer string, or Integer.valueOf throws.
            deviceId = FirebaseInstanceId.getInstance().getToken();
            int_id = Integer.valueOf(id);

        }
        @Override
        protected Void doInBackground(Void... voids) {
            // Sends the token together with the numeric user ID to the GetDeviceID operation.
            SoapObject request = new SoapObject("http://tempuri.org/","GetDeviceID");
            request.addProperty("DeviceID",deviceId);
            request.addProperty("ID",int_id);
            SoapSerializationEnvelope soapSerializationEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapSerializationEnvelope.dotNet = true;
            soapSerializationEnvelope.setOutputSoapObject(request);
            HttpTransportSE androidHttptransfer = new HttpTransportSE(URL);
            androidHttptransfer.debug = true;
            try {
                androidHttptransfer.call("http://tempuri.org/GetDeviceID",soapSerializationEnvelope);
                SoapPrimitive response = (SoapPrimitive)soapSerializationEnvelope.getResponse();
                // The reply is stored but never checked.
                sender_result = response.toString();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs whether or not registration succeeded, so a failed token upload does not block
            // login.
            newActivity();
        }
    }
    /**
     * Same check as in InProgressActivity: true only with an active, connected network.
     */
    public boolean isNetWorkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }
    @Override
    public void onBackPressed() {
        // Back sends the user to the home screen in place of the default finish, so this activity
        // stays in its task.
        Intent a = new Intent(Intent.ACTION_MAIN);
        a.addCategory(Intent.CATEGORY_HOME);
        a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(a);
    }

}
