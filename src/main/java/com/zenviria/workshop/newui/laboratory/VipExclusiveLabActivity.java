/*
 * An activity with no members of its own, relying entirely on AppCompatActivity.
 */
package com.zenviria.workshop.newui.laboratory;

import androidx.appcompat.app.AppCompatActivity;

public class VipExclusiveLabActivity extends AppCompatActivity {
}
