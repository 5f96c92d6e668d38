/*
 * Screen where a user types a user name to start password recovery. A tap on the button with a
 * non-empty name asks the server for the numbers on file. The valid ones are passed to
 * ForgotPasswordPhoneNumberFragment, stacked over the layout's phoneVerifyContainer; when none
 * remain, a dialog ends the activity. The "have code" view stacks ResetPasswordFragment with
 * haveCode set instead. onCreate reads primaryColor and publicKey from the default
 * SharedPreferences before the views are set up, because toolbar styling parses that colour.
 */
package com.alridex.veda.forgotpassword;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.alridex.asia_pacific_school.R;
import com.alridex.veda.Constants.AppConstants;
import com.alridex.veda.Utilities.Utilities;
import com.alridex.veda.helper.ColorGenerator;
import com.alridex.veda.retrofit.ApiClient;
import com.alridex.veda.retrofit.RetrofitApiService;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class ForgotPasswordActivity extends AppCompatActivity {

    // initialize
    private Button btn_login;
    private EditText userNameET;
    private RelativeLayout iHaveCodeView;
    private Toolbar toolbar;
    /**
     * Read once in onCreate. primaryColor must be a string Color.parseColor accepts, since an
     * unknown colour string makes parseColor throw IllegalArgumentException.
     */
    private String publicKey, appId, primaryColor;
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        primaryColor = sharedPreferences.getString("primaryColor", "");

        // configure
        appId = AppConstants.appId;
        publicKey = sharedPreferences.getString("publicKey", "");

        // Must run after primaryColor is read, because configureToolbar parses it, and before the
        // listeners below, because it assigns btn_login and iHaveCodeView.
        initView();
        btn_login.setOnClickListener(v -> {
            if (inputFormValidation()) {
                forgotPasswordUsernameValidate();
            }
        });

        iHaveCodeView.setOnClickListener(v -> openResetPasswordFragment());
    }

    /**
     * Only rejects an empty field; a name of spaces passes and is sent as typed.
     */
    private boolean inputFormValidation() {
        return !userNameET.getText().toString().isEmpty();
    }


    // init xml view
    public void initView() {

        toolbar = findViewById(R.id.toolbar);
        userNameET = findViewById(R.id.userNameET);
        btn_login = findViewById(R.id.btn_login);
        iHaveCodeView = findViewById(R.id.iHaveCodeView);

        configureToolbar();
    }


    /**
     * The status bar gets the darker shade from ColorGenerator, whose result is treated as an HSV
     * array. The toolbar and the button take primaryColor itself.
     */
    private void configureToolbar() {
        getWindow().setStatusBarColor(Color.HSVToColor(
                new ColorGenerator(
                        Color.parseColor(primaryColor)
                ).generateDarkColor()
        ));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            setTitle(getResources().getString(R.string.forgotPassword1));
            toolbar.setBackgroundColor(Color.parseColor(primaryColor));
        }
        btn_login.getBackground().setColorFilter(Color.parseColor(primaryColor), PorterDuff.Mode.SRC_ATOP);
    }

    // get valid phone number from server
    private void forgotPasswordUsernameValidate() {
        Utilities utilities = new Utilities(this);
        // Without a connection only the network error toast is shown and no request is made.
        if (utilities.hasInternetConnection()) {
            /**
             * display a progress dialog
             */
            final ProgressDialog dialogBox = ProgressDialog.show(this, "",
                    "Loading. Please wait...", true);
            dialogBox.show();

            RetrofitApiService service = ApiClient.getClient().create(RetrofitApiService.class);
            // The full endpoint URL is built here and handed to the service together with the
            // stored key, the app id and the typed user name.
            String validateUserNameUrl = AppConstants.baseUrl + "school/setup/disableUser/getStudentMobileNumber";
            Call<Object> call = service.forgotPasswordUsernameValidate(
                    publicKey,
                    validateUserNameUrl,
                    appId,
                    userNameET.getText().toString()
            );
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(@NonNull Call<Object> call, @NonNull Response<Object> response) {
                    // Dismissed before parsing, so every outcome, a parse failure included, clears
                    // the loading dialog.
                    dialogBox.dismiss();
                    try {
                        Gson gson = new Gson();
                        // The body arrives as a generic Object. It is re-serialised with Gson so
                        // org.json can read it. A null body, as on an error status, or a missing
                        // key fails with a JSONException and shows the network error toast.
                        JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                        Log.d("Forgot Password", "Payment response : " + jsonObject.toString());
                        // Compared as text; JSONObject.getString also turns a JSON boolean true
                        // into "true", so either form matches.
                        if (jsonObject.getString("status").equals("true")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            ArrayList<String> phoneNumbers = getValidPhoneNumbers(data.toString());

                            if (phoneNumbers.isEmpty()) {
                                showNumberNotFoundDialog();
                            } else {
                                openPhoneNumberInputFragment(phoneNumbers);
                            }

                        } else {
                            // Any other status shows the server's own message as a warning and
                            // keeps the user on this screen.
                            Utilities.CustomToast.show(jsonObject.getString("message"), Utilities.CustomToast.WARNING);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Utilities.CustomToast.networkErrorToast();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
                    dialogBox.dismiss();
                    // All three branches show the same network error toast.
                    if (t instanceof HttpException) {
                        Utilities.CustomToast.networkErrorToast();
                    } else if (t instanceof IOException) {
                        Utilities.CustomToast.networkErrorToast();
                    } else {
                        Utilities.CustomToast.networkErrorToast();
                    }
                }
            });
        } else {
            Utilities.CustomToast.networkErrorToast();
        }
    }

    /**
     * Passes the filtered numbers and the typed user name. The fragment is added over the
     * container rather than replacing it, and the back stack entry lets back remove it.
     */
    private void openPhoneNumberInputFragment(ArrayList<String> phoneNumbers) {
        Fragment fragment = new ForgotPasswordPhoneNumberFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("phone", phoneNumbers);
        bundle.putString("userName", userNameET.getText().toString());
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.phoneVerifyContainer, fragment, "phoneVerifyFragment")
                .addToBackStack(null)
                .commit();
    }

    private void openResetPasswordFragment() {
        Fragment fragment = new ResetPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("haveCode", true);
        fragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction()
                .add(R.id.phoneVerifyContainer, fragment, "passwordResetFragment")
                .addToBackStack(null)
                .commit();
    }

    /**
     * Collects the student, father and mother numbers in that order, at most three, and keeps only
     * those isValidMobileNumber accepts. A missing "mobile_number" throws at once and is caught,
     * so the result is empty even if parent numbers exist. Parent keys that are absent or JSON
     * null are skipped. Duplicates stay: the same number for student and father appears twice.
     */
    private ArrayList<String> getValidPhoneNumbers(String data) {
        ArrayList<String> phoneNumbers = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(data);

            String studentNumber = jsonObject.getString("mobile_number");
            if (!studentNumber.equalsIgnoreCase("")) {
                if(isValidMobileNumber(studentNumber)) {
                    phoneNumbers.add(studentNumber);
                }
            }

            if (!jsonObject.isNull( "father_mobile_number") && jsonObject.has("father_mobile_number")) {
                String fatherNumber = jsonObject.getString("father_mobile_number");
                if(isValidMobileNumber(fatherNumber)) {
                    phoneNumbers.add(fatherNumber);
                }
            }

            if (!jsonObject.isNull( "mother_mobile_number") && jsonObject.has("mother_mobile_number")) {
                String motherNumber = jsonObject.getString("mother_mobile_number");
                if(isValidMobileNumber(motherNumber)) {
                    phoneNumbers.add(motherNumber);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return phoneNumbers;
    }

    /**
     * Checks a three-digit prefix against a fixed list. A 10-character number uses its first three
     * characters; a longer one uses the three that start ten from the end. For example
     * "009801234567" has length 12, so substring(2, 5) gives "980" and passes. Anything shorter
     * than 10 leaves the prefix empty and fails.
     */
    private boolean isValidMobileNumber(String number){
        String validity = "";
        if (number.length()==10){
            validity = number.substring(0,3);
        }else if (number.length()>10){
            validity = number.substring(number.length()-10, (number.length()-10)+3);
        }

        return validity.equalsIgnoreCase("984") ||
                validity.equalsIgnoreCase("986") ||
                validity.equalsIgnoreCase("980") ||
                validity.equalsIgnoreCase("981") ||
                validity.equalsIgnoreCase("982") ||
                validity.equalsIgnoreCase("961") ||
                validity.equalsIgnoreCase("962") ||
                validity.equalsIgnoreCase("988") ||
                validity.equalsIgnoreCase("985");
    }

    /**
     * Dismissing the dialog finishes the activity and returns to the previous screen.
     */
    private void showNumberNotFoundDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog_Notification);
        builder.setTitle("Sorry!!");
        builder.setMessage("We have not found any register mobile number, Please contact the School/College administration");
        builder.setPositiveButton(getResources().getString(R.string.dismiss),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The toolbar's home arrow acts like back. When getFragmentManager() reports stacked entries
     * one is popped, otherwise default back handling runs. The item is then still passed to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();
                } else {
                    super.onBackPressed();
                }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Same rule as the home arrow: pop an entry when getFragmentManager() has one, else
        // default back handling.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }
}
