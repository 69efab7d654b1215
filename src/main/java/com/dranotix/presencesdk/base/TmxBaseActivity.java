package com.dranotix.presencesdk.base;

import androidx.appcompat.app.AppCompatActivity;

/** The presence SDK's activities. */
public class TmxBaseActivity extends AppCompatActivity {
}
