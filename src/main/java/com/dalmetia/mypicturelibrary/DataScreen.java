/*
 * Registration form that collects teacher, student, email, mobile number and state. Each field is
 * validated as it is typed and again, in order, on submit. On creation it first checks the
 * "Registration" preferences for the "Registered" flag written by CodeActivity and, if that flag
 * is set, goes straight to MainActivity. Accepted values are stored trimmed in the
 * application-wide hash, which also prefills the form when it is shown again, before control
 * passes to SimpleScannerActivity.
 */
package com.dalmetia.mypicturelibrary;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.Toast;

import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.File;
import java.util.HashMap;

public class DataScreen extends AppCompatActivity implements View.OnClickListener {
    public static final String MyFile = "Registration";
    private MaterialEditText schoolcode, teacherName, studentName, email_id, mobile_no, state;
    public static final int REQUEST_PERMISSIONS = 20;
    /**
     * Static so that CodeActivity can reassign it and write the registration flag to the same
     * file.
     */
    public static SharedPreferences sharedpreferences;
    public HashMap<String, String> hash;
    private Button con;
    public static File f;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.data);

        schoolcode = (MaterialEditText) findViewById(R.id.schoolcode);
        teacherName = (MaterialEditText) findViewById(R.id.teachername);
        studentName = (MaterialEditText) findViewById(R.id.studentname);
        email_id = (MaterialEditText) findViewById(R.id.emailid);
        mobile_no = (MaterialEditText) findViewById(R.id.mobileno);
        state = (MaterialEditText) findViewById(R.id.state);
        con = (Button) findViewById(R.id.con);

        // IME_FLAG_NO_EXTRACT_UI keeps the keyboard from switching to a full-screen editor in
        // landscape, so the helper-text errors stay visible.
        schoolcode.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        teacherName.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        studentName.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        email_id.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        mobile_no.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        state.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        con.setOnClickListener(this);

        // The schoolcode watcher has no case in MyTextWatcher, so that field is never validated.
        schoolcode.addTextChangedListener(new MyTextWatcher(schoolcode));
        teacherName.addTextChangedListener(new MyTextWatcher(teacherName));
        studentName.addTextChangedListener(new MyTextWatcher(studentName));
        email_id.addTextChangedListener(new MyTextWatcher(email_id));
        mobile_no.addTextChangedListener(new MyTextWatcher(mobile_no));
        state.addTextChangedListener(new MyTextWatcher(state));
        hash = MyApplication.getInstance().getHash();
        sharedpreferences = getSharedPreferences(MyFile, Context.MODE_PRIVATE);
        // The preferences file is looked for on disk before the flag is read.
        f = new File("/data/data/com.dalmetia.mypicturelibrary/shared_prefs/"+MyFile+".xml");
        if(f.exists()) {
            Log.d("TAG","SharedPreferences "+MyFile+" : exist");
            if(sharedpreferences.contains("Registered")){
                // Only a stored true skips the form; a missing key or a false value leaves the
                // user here.
                if (sharedpreferences.getBoolean("Registered",false)){
                    Log.d("onCreate ","Start App : ");
                    startActivity(new Intent(DataScreen.this, MainActivity.class));
                    finish();
                }
            }
        }

        // The hash lives in MyApplication, so values entered before this activity finished are
        // restored; schoolcode is not.
        if (hash.containsKey("teacherName")) {
            teacherName.setText(hash.get("teacherName"));
        }
        if (hash.containsKey("studentName")) {
            studentName.setText(hash.get("studentName"));
        }
        if (hash.containsKey("email_id")) {
            email_id.setText(hash.get("email_id"));
        }
        if (hash.containsKey("mobile_no")) {
            mobile_no.setText(hash.get("mobile_no"));
        }
        if (hash.containsKey("state")) {
            state.setText(hash.get("state"));
        }

    }

    /**
     * Shared by the teacher, student and state fields; whitespace-only text counts as empty, and
     * success clears any earlier helper text.
     */
    private boolean validateName(MaterialEditText editText) {
        if (editText.getText().toString().trim().isEmpty()) {
            editText.setHelperText(getString(R.string.error_empty));
            requestFocus(editText);
            return false;
        } else {
            editText.setHelperText("");
            return true;
        }
    }

    private boolean validateEmail() {
        String email = email_id.getText().toString().trim();
        if (email.isEmpty()) {
            email_id.setHelperText(getString(R.string.error_empty));
            requestFocus(email_id);
            return false;
        } else if (!isValidEmail(email)) {
            email_id.setHelperText(getString(R.string.error_email));
            requestFocus(email_id);
            return false;
        } else {
            email_id.setHelperText("");
            return true;
        }

    }

    /**
     * Checks length only, exactly ten characters with no digit test: "9876543210" passes and
     * "987654321" fails.
     */
    private boolean validateMobileNo(CharSequence s) {
        if (s.length() != 10) {
            mobile_no.setHelperText(getString(R.string.error_mobile_no));
            requestFocus(mobile_no);
            return false;
        } else {
            mobile_no.setHelperText("");
            return true;
        }
    }

    private static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The keyboard is forced visible only when focus actually moved to the failing field.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == con) {
            con();
        }
    }

    /**
     * Checks run in form order and stop at the first failure, so only that field takes focus and
     * shows its message.
     */
    public void con() {

        if (!validateName(teacherName)) {
            return;
        }
        if (!validateName(studentName)) {
            return;
        }
        if (!validateEmail()) {
            return;
        }
        if (!validateMobileNo(mobile_no.getText().toString().trim())) {
            Log.d("con", ": mobile_no");
            return;
        }
        if (!validateName(state)) {
            return;
        }

        Toast.makeText(DataScreen.this, "Enter The Code", Toast.LENGTH_SHORT).show();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        // Writes the default-preferences value that CodeActivity reads, always the same constant;
        // commit is synchronous.
        editor.putInt("schoolcode", 111110);
        editor.commit();

        hash.put("teacherName", teacherName.getText().toString().trim());
        hash.put("studentName", studentName.getText().toString().trim());
        hash.put("email_id", email_id.getText().toString().trim());
        hash.put("mobile_no", mobile_no.getText().toString().trim());
        hash.put("state", state.getText().toString().trim());
        // finish removes the form from the back stack, so pressing back in the scanner does not
        // return here.
        Intent intent = new Intent(DataScreen.this,SimpleScannerActivity.class);
        startActivity(intent);
        finish();

    }

    /**
     * Re-runs the matching validator on every keystroke, choosing it by the watched view's id.
     */
    private class MyTextWatcher implements TextWatcher {

        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The mobile check receives the raw typed text s, so spaces count toward the ten
            // characters here, while on submit the text is trimmed first.
            switch (view.getId()) {
                case R.id.teachername:
                    validateName(teacherName);
                    break;
                case R.id.studentname:
                    validateName(studentName);
                    break;
                case R.id.emailid:
                    validateEmail();
                    break;
                case R.id.mobileno:
                    validateMobileNo(s);
                    break;
                case R.id.state:
                    validateName(state);
                    break;
            }
        }

        public void afterTextChanged(Editable s) {
        }
    }
}
