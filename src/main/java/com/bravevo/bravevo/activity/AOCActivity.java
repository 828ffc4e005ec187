/*
 * Shows the activity_aoc layout and adds no behavior of its own.
 */
package com.bravevo.bravevo.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bravevo.bravevo.R;

public class AOCActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_aoc);
    }
}
