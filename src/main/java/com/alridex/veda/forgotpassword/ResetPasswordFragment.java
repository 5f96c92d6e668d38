/*
 * Builds its view in code: a blank white view with nothing inside and no layout to inflate.
 */
package com.alridex.veda.forgotpassword;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * The password reset step: a plain screen over the form beneath it.
 */
public class ResetPasswordFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(getContext());
        view.setBackgroundColor(Color.WHITE);
        // Clickable so that taps stop here instead of reaching the form underneath.
        view.setClickable(true);
        return view;
    }
}
