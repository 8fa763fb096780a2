/*
 * Collects a book code on a full-screen form and checks its first four characters against
 * MyApplication.APP_KEY. It then posts the code and the device id to a server through the shared
 * Volley queue. The server's first JSON object decides the outcome: "found" marks the
 * "Registration" preferences as registered and opens MainActivity, while "not found" only shows
 * the server's message. Lost connections and failed requests raise indefinite snackbars whose
 * RETRY resends the last accepted code. The activity listens for connectivity changes only while
 * resumed and resends automatically when the connection returns.
 */
package com.dalmetia.mypicturelibrary;

import android.app.Activity;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dalmetia.mypicturelibrary.connection.ConnectivityReceiver;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CodeActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {
    private static final String TAG = CodeActivity.class.getSimpleName();
    /**
     * Tag under which the verification request is added to MyApplication's queue.
     */
    private String tag_json_obj = "json_obj_req";
    /**
     * A system property of this name overrides the endpoint; without it the default address is
     * posted to.
     */
    private String url = System.getProperty("mypicturelibrary.code.url", "http://codeserver.example/apps/code_check/code_deviceid_new.php");
    private ProgressDialog progressDialog;
    public HashMap<String, String> hash;
    private Intent mainactivity;
    Button btn_ok;
    EditText et_code;
    int schoolcode;
    String Rawcode;
    private Button infobtn;
    /**
     * Single builder reused for every dialog; each use overwrites its message and OK listener
     * before a new dialog is created from it.
     */
    private  AlertDialog.Builder builder1;
    /**
     * Editor on the "Registration" preferences, the same file DataScreen checks for the
     * "Registered" flag at startup.
     */
    private SharedPreferences.Editor editor;


    private static final String KEY_CODE = "code";
    private static final String KEY_DEVICEID = "deviceid";


    /**
     * Holds the last code that passed the prefix check; Code_Check always sends this value, so
     * retries and reconnects resend it unchanged.
     */
    private String offlineCode = "";
    /**
     * Replaced in onCreate by the application's Android id, which is sent as the device id.
     */
    private String offline_device_ID = "NA";
    private RelativeLayout codelayout;
    private Snackbar smothing_wrong;
    private Snackbar internet;

    private int response;
    private String description;
    private boolean appStart=false;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so the no-title and fullscreen
        // setup has to come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.newcode_activity);


        infobtn = (Button) findViewById(R.id.infobutton);

        infobtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = "How to get the Code ?" +


                        " \n* User need to buy this specific book from offline store" +


                        " \n* Then User can get the code from this Specific book " +


                        "\n* This Assigned code to the user will be device specific means user can use this code in a single device";
                // Shown through the shared non-cancellable builder, so only OK closes the
                // explanation.
                checkStauts(message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }

        });

        codelayout = (RelativeLayout) findViewById(R.id.code_layout);
        codelayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(CodeActivity.this);
                // Returning false leaves the touch unconsumed, so taps still reach the layout's
                // children after the keyboard is hidden.
                return false;
            }
        });
        builder1 = new AlertDialog.Builder(this);
        builder1.setTitle("Response");
        // Not cancellable, so a result dialog can only be closed through its OK listener, which is
        // where registration is saved.
        builder1.setCancelable(false);

        // Built once here and started only after a "found" response is acknowledged.
        mainactivity=new Intent(CodeActivity.this,MainActivity.class);
        overridePendingTransition(R.anim.fade_in,R.anim.fade_out);

        btn_ok = (Button) findViewById(R.id.btn_ok);
        et_code = (EditText) findViewById(R.id.et_code);

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCode();
            }
        });

        // progress dialog that cannot be cancelled by the user
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading....");
        progressDialog.setCancelable(false);


        MyApplication myApplication = (MyApplication)getApplication();
        offline_device_ID = myApplication.getAndroid_id();
        hash = MyApplication.getInstance().getHash();
        // Points DataScreen's shared static preferences at the same "Registration" file, so the
        // flag written here is what DataScreen reads on its next launch.
        DataScreen.sharedpreferences = getSharedPreferences("Registration", Context.MODE_PRIVATE);
        editor = DataScreen.sharedpreferences.edit();
        // 111110 is the fallback when DataScreen has not stored a value.
        schoolcode = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("schoolcode", 111110);


    }

    /**
     * Reads the typed code and takes one of three paths: the wrong-subject dialog, the no-network
     * snackbar, or the server check.
     */
    public void getCode() {


        Rawcode = et_code.getText().toString().trim();
        // More than five characters means at least six, which also keeps substring(0, 4) in range;
        // "ab12" stops here with the "Please Type Correct Code" dialog.
        if (Rawcode.length() > 5) {
            String sub = Rawcode.toString();

            // Only the first four characters are compared, ignoring case; for "abcd1234" with a
            // key of "ABCD" the check passes and the whole eight-character string is kept.
            if (sub.substring(0, 4).equalsIgnoreCase(MyApplication.APP_KEY)) {
                offlineCode = sub.substring(0, sub.length());
                // Without an active connection no request is made; the snackbar's RETRY later
                // calls Code_Check directly.
                boolean isNetwork = isNetworkAvailable();
                if (isNetwork) {
                    Code_Check();
                } else {
                    checknet();
                }
            } else {
                checkStauts("App and Book are not of Same Subject", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }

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
        Log.d("onResume",": ");

        // Registering only while resumed means connectivity callbacks never reach a paused form.
        MyApplication.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onBackPressed() {
        // The progress dialog is dismissed here because the user cannot cancel it.
        super.onBackPressed();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("onPause",": ");
        // Only the screen in front hears about connectivity changes.
        MyApplication.getInstance().setConnectivityListener(null);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }



    /**
     * Posts offlineCode and the device id as form parameters and keeps the progress dialog up
     * until a response, error or retry callback hides it.
     */
    private void Code_Check() {
        progressDialog.show();

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    progressDialog.hide();
                    Log.e(TAG, "response is" + response);

                    // Expects a JSON array whose first element carries "code" and "message"; a
                    // non-array body or a missing key throws into the catch, which shows the retry
                    // snackbar.
                    JSONArray jsonarray = new JSONArray(response);
                    JSONObject jsonobject = jsonarray.getJSONObject(0);
                    String code = jsonobject.getString("code");
                    String message = jsonobject.getString("message");


                        // Any "code" other than "found" or "not found" shows nothing beyond hiding
                        // the progress dialog.
                        if (code.equals("found")) {
                            checkStauts(message, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // commit writes synchronously, so the flag is stored before
                                    // MainActivity starts and this screen finishes.
                                    editor.putBoolean("Registered",true);
                                    editor.commit();
                                    startActivity(mainactivity);
                                    finish();
                                }
                            });
                        } else if (code.equals("not found")) {
                            checkStauts(message, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                }
                            });
                        }


                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialog.hide();
                    errorcheck();
                    Log.e(TAG, "exception is " + e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.hide();
                errorcheck();
                Log.e(TAG, "VolleyError is " + error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the request body, so offlineCode and the
                // device id are read as they are at send time.
                Map<String, String> params = new HashMap<>();
                Log.e(TAG, "offline code is set");
                Log.e(TAG, "device id  is" + offline_device_ID);
                params.put(KEY_CODE, offlineCode);
                params.put(KEY_DEVICEID, offline_device_ID);
                return params;
            }
        };

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(request, tag_json_obj);


        // The policy is attached after the request has been queued; each attempt uses a 50000 ms
        // timeout.
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            // Volley calls retry after a timeout or network failure; this one hides the progress
            // dialog and shows the retry snackbar.
            @Override
            public void retry(VolleyError error) throws VolleyError {
                progressDialog.hide();
                errorcheck();
            }
        });

    }


    /**
     * Hides the progress dialog first so a result never sits under it, then creates a new dialog
     * from the shared builder with the given OK action.
     */
    private void checkStauts(String message, DialogInterface.OnClickListener listener) {

        progressDialog.hide();
        builder1.setMessage(message);
        builder1.setNeutralButton("OK", listener
        );
        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // On reconnect both snackbars are cleared and the check is resent with whatever
        // offlineCode currently holds.
        if (isConnected) {
            if (internet != null) {
                internet.dismiss();
            }
            if (smothing_wrong != null) {
                smothing_wrong.dismiss();
            }
            Code_Check();
        } else {
            checknet();
        }
    }


    public void errorcheck() {
        // Each call overwrites smothing_wrong, so only the latest snackbar can be dismissed from
        // onNetworkConnectionChanged; it stays up until RETRY, that dismissal, or replacement.
        smothing_wrong = Snackbar.make(codelayout, "Something went wrong Please Try Again !!!", Snackbar.LENGTH_INDEFINITE)
                .setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Code_Check();
                    }
                });

        smothing_wrong.setActionTextColor(Color.RED);
        View sbView = smothing_wrong.getView();
        // The message view is found through the support library's snackbar_text id so it can be
        // recoloured yellow.
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.YELLOW);
        smothing_wrong.show();
    }

    /**
     * Same styling as errorcheck but for a missing connection; RETRY sends the request without
     * checking connectivity again.
     */
    public void checknet() {
        internet = Snackbar.make(codelayout, "No Internet Connection", Snackbar.LENGTH_INDEFINITE)
                .setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Code_Check();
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
        // getActiveNetworkInfo returns null when no network is active, which counts as offline
        // here.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocusedView = activity.getCurrentFocus();
        // When nothing has focus, a new unattached View supplies the token, so getWindowToken is
        // never called on null.
        if (currentFocusedView == null)
            currentFocusedView = new View(activity);

        inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
    }


}
