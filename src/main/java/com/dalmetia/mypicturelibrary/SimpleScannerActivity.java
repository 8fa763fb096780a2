/*
 * Registers the app with a typed code. getCode checks the code's first four characters against
 * MyApplication.APP_KEY. It then sends the rest to a server, together with the device id, a school
 * code and the details kept in the application's shared map. The reply supplies a message, shown
 * in a dialog, and an appstart flag; on OK the screen either marks the app registered and opens
 * MainActivity, or opens DataScreen. While this screen is in front, connectivity changes and the
 * RETRY actions of two Snackbars send the request again.
 */
package com.dalmetia.mypicturelibrary;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dalmetia.mypicturelibrary.connection.ConnectivityReceiver;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleScannerActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    //Declaration

    String Rawcode;
    EditText et_code;
    Button btn_ok;
    private String tag_json_obj = "json_obj_req";
    /**
     * The server address comes from a system property and falls back to a built-in default.
     */
    private String url = System.getProperty("mypicturelibrary.scanner.url", "https://service.example/apps/s1/checkcode");
    private Intent mainactivity;

    private ProgressDialog progressDialog;
    private AlertDialog.Builder builder1;
    int schoolcode;
    private int response;
    private Snackbar internet, smothing_wrong;

    /**
     * Holds the typed code without its four-character prefix once a code passes the checks in
     * getCode.
     */
    private String offlineCode = "";
    private String offline_device_ID = "NA";
    public HashMap<String, String> hash;
    private boolean appStart = false;
    private String description;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forcode_activity);

        builder1 = new AlertDialog.Builder(this);
        builder1.setTitle("Response");
        builder1.setCancelable(false);
        mainactivity = new Intent(this, MainActivity.class);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading....");
        progressDialog.setCancelable(false);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        et_code = (EditText) findViewById(R.id.et_code);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCode();
            }
        });
        // Read once at start and sent as device_id.
        offline_device_ID = ((MyApplication) getApplication()).getAndroid_id();
        hash = MyApplication.getInstance().getHash();
        // Points DataScreen.sharedpreferences at the private Registration file; editor later
        // writes the Registered flag into it.
        DataScreen.sharedpreferences = getSharedPreferences("Registration", Context.MODE_PRIVATE);
        editor = DataScreen.sharedpreferences.edit();
        // Read from the default preferences rather than the Registration file, with a fixed
        // fallback when the key is absent.
        schoolcode = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("schoolcode", 111110);

    }


    public void getCode() {
        Rawcode = et_code.getText().toString().trim();
        // At least six characters are needed, so substring(0, 4) cannot fail and at least two
        // characters remain after the prefix. Example: mpic2345 matches ignoring case and leaves
        // 2345.
        if (Rawcode.length() > 5) {
            String MyKey = Rawcode.toString();
            if (MyKey.substring(0, 4).equalsIgnoreCase(MyApplication.APP_KEY)) {
                offlineCode = MyKey.substring(4, MyKey.length());
                // Offline, only the No Internet Snackbar appears; its RETRY or a later reconnect
                // sends the request.
                if (isNetworkAvailable())
                    request();
                else
                    checknet();
            } else
                checkStauts("App and Book are not of Same Subject", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        } else {
            checkStauts("Please Type Correct Code...", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("onResume", ": ");
        // register connection status listener
        MyApplication.getInstance().setConnectivityListener(this);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("onPause", ": ");
        // Only the screen in front hears about connectivity changes.
        MyApplication.getInstance().setConnectivityListener(null);
        if (progressDialog != null)
            progressDialog.dismiss();
    }


    /**
     * Posts the entered code with the registration data and handles the server's reply.
     */
    private void request() {

        // The progress dialog is not cancelable, so it stays until checkStauts, an error path or
        // onPause removes it.
        progressDialog.show();
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("response first", response.toString());
                        try {
                            JSONObject obj = new JSONObject(response.toString());
                            // The reply must hold a data array whose first object has appstart and
                            // description; any missing part raises JSONException and takes the
                            // error path.
                            JSONObject obj1 = obj.getJSONArray("data").getJSONObject(0);
                            appStart = obj1.getBoolean("appstart");
                            description = obj1.getString("description");
                            // The OK button decides where to go next; this screen finishes either
                            // way.
                            checkStauts(description, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    if (appStart) {
                                        editor.putBoolean("Registered", true);
                                        // commit writes before returning, so the flag is stored
                                        // before MainActivity starts.
                                        editor.commit();
                                        startActivity(mainactivity);
                                        finish();
                                    } else {
                                        startActivity(new Intent(SimpleScannerActivity.this, DataScreen.class));
                                        finish();
                                    }
                                }
                            });

                        } catch (JSONException e) {
                            Log.d("JSONException", " " + e);
                            progressDialog.hide();
                            errorcheck();

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error ", " : " + error.getMessage());
                        // Volley errors, such as timeouts or failed HTTP statuses, take the same
                        // path as unreadable replies.
                        progressDialog.hide();
                        errorcheck();

                    }

                }) {

            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonBody = new JSONObject();

                try {
                    jsonBody.put("Code", offlineCode);
                    jsonBody.put("bookname", MyApplication.BOOK_NAME);
                    jsonBody.put("device_id", offline_device_ID);
                    jsonBody.put("schoolcode", schoolcode);
                    jsonBody.put("teacherName", hash.get("teacherName"));
                    jsonBody.put("studentName", hash.get("studentName"));
                    jsonBody.put("email_id", hash.get("email_id"));
                    jsonBody.put("mobile_no", hash.get("mobile_no"));
                    jsonBody.put("state", hash.get("state"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Map<String, String> params = new HashMap<String, String>();
                params.put("jdata", jsonBody.toString());
                return params;
            }

        };
        // The tag lets cancelPendingRequests cancel this request.
        MyApplication.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }


    private void checkStauts(String message, DialogInterface.OnClickListener ok) {

        //Setting message manually and performing action on button click
        progressDialog.hide();
        // The builder is shared, so each call replaces the previous message and OK action. The
        // dialog is not cancelable, so OK is the only way to close it.
        builder1.setMessage(message);
        builder1.setNeutralButton("OK", ok);
        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    /**
     * Callback will be called when there is change
     * in network connectivity
     *
     * @param isConnected
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Called by the receiver only between onResume and onPause, while this screen is the
        // registered listener.
        if (isConnected) {
            if (internet != null)
                internet.dismiss();
            if (smothing_wrong != null)
                smothing_wrong.dismiss();
            request();
        } else
            checknet();
    }


    public void errorcheck() {
        // Each call makes a new indefinite Snackbar and keeps only the latest in the field, which
        // onNetworkConnectionChanged dismisses. RETRY sends the request again without the network
        // check that getCode makes.
        smothing_wrong = Snackbar.make(findViewById(android.R.id.content), "Something went wrong Please Try Again !!!", Snackbar.LENGTH_INDEFINITE)
                .setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        request();
                    }
                });
        smothing_wrong.setActionTextColor(Color.RED);
        View sbView1 = smothing_wrong.getView();
        // Colours the message text through the Snackbar's own text view, found by the support
        // library id.
        TextView textView1 = (TextView) sbView1.findViewById(R.id.snackbar_text);
        textView1.setTextColor(Color.YELLOW);
        smothing_wrong.show();
    }

    public void checknet() {
        // Works like errorcheck but reports a missing connection, and is kept in internet so a
        // reconnect can dismiss it.
        internet = Snackbar.make(findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_INDEFINITE)
                .setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        request();
                    }
                });
        internet.setActionTextColor(Color.RED);
        View sbView = internet.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.YELLOW);
        internet.show();
    }


    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

}
