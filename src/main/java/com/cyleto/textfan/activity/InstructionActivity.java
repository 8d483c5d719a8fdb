/*
 * Inflates activity_instruction as the whole content view once BaseActivity's onCreate has run,
 * and declares no handlers of its own.
 */
package com.cyleto.textfan.activity;

import android.os.Bundle;

import com.cyleto.textfan.R;
import com.cyleto.textfan.base.BaseActivity;

/**
 * Shows the app's instructions.
 */
public class InstructionActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instruction);
    }
}
