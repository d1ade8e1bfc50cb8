/*
 * Entry screen with three buttons, all handled by this activity's onClick, which compares the
 * clicked view against each stored button reference and starts the matching screen.
 */
package com.evrotia.app.broadcastroom.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evrotia.app.broadcastroom.R;

public class EntranceActivity extends Activity implements View.OnClickListener {
    private Button newTestButton;
    private Button testButton;
    private Button realButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entrance);

        newTestButton = (Button) findViewById(R.id.newtest);
        testButton = (Button) findViewById(R.id.test);
        realButton = (Button) findViewById(R.id.real);

        newTestButton.setOnClickListener(this);
        testButton.setOnClickListener(this);
        realButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The newtest and test buttons both start NewTestActivity, and only the real button leads
        // to RealActivity. The checks are separate ifs, but a view can equal at most one field, so
        // a click starts at most one activity.
        if (v == newTestButton) {
            startActivity(new Intent(this, NewTestActivity.class));
        }
        if (v == testButton) {
            startActivity(new Intent(this, NewTestActivity.class));
        }
        if (v == realButton) {
            startActivity(new Intent(this, RealActivity.class));
        }
    }
}
