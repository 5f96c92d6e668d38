package com.alridex.veda.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.alridex.veda.online_classs.OnlineClassActivity;

/**
 * The launcher, and the screen a tapped notification opens: it hands on to the online classes.
 */
public class SplashScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, OnlineClassActivity.class));
        finish();
    }
}
