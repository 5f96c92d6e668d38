/*
 * Builds its whole view in code: one white, padded text view listing the given phone numbers.
 */
package com.alridex.veda.forgotpassword;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Shows the numbers handed to it under "phone", one a line, over the form beneath it.
 */
public class ForgotPasswordPhoneNumberFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView phoneNumbers = new TextView(getContext());
        // requireArguments throws if the fragment was created without arguments; an empty list
        // shows an empty view.
        phoneNumbers.setText(TextUtils.join("\n", requireArguments().getStringArrayList("phone")));
        phoneNumbers.setPadding(48, 48, 48, 48);
        phoneNumbers.setBackgroundColor(Color.WHITE);
        // Being clickable, the view takes taps itself, so they do not fall through to the form
        // below.
        phoneNumbers.setClickable(true);
        return phoneNumbers;
    }
}
