package com.zenviria.workshop.ad;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the ad screens; the ad SDK draws their content itself.
 */
public abstract class BaseADActivity extends AppCompatActivity {
}
