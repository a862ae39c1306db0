/*
 * Shows the driving-service screen, with a title, a back button, a right-hand button and a call
 * button, all sent to one onClick switch. The call button starts ACTION_CALL with a fixed tel:
 * number, which places the call directly instead of opening the dialer, so the app needs the
 * CALL_PHONE permission.
 */
package com.galvirel.kuanterauto.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galvirel.kuanterauto.R;
import com.umeng.analytics.MobclickAgent;

/**
 * <p>
 * <宽途代驾>
 * </p>
 */
public class GalvirelDrivingActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton backToHomeBtn;
    private TextView commonTitle;
    /**
     * Cast to ImageButton here, so the layout must declare rightOptBtn as an ImageButton.
     */
    private ImageButton rightOptBtn;

    private View callDrivingBtn;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.galvirel_driving_activity);
        initView();
    }

    private void initView() {
        commonTitle = (TextView) findViewById(R.id.commonTitle);
        commonTitle.setText("代驾");

        backToHomeBtn = (ImageButton) findViewById(R.id.backToHomeBtn);
        rightOptBtn = (ImageButton) findViewById(R.id.rightOptBtn);

        callDrivingBtn = findViewById(R.id.callDrivingBtn);

        backToHomeBtn.setOnClickListener(this);
        rightOptBtn.setOnClickListener(this);

        callDrivingBtn.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.backToHomeBtn:
            finish();
            // The back button slides out to the right.
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            break;
        case R.id.rightOptBtn:
            // The right-hand button closes the screen with the default animation.
            finish();
            break;
        case R.id.callDrivingBtn:
            // ACTION_CALL without the CALL_PHONE permission makes startActivity throw a
            // SecurityException.
            Intent call_intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
            startActivity(call_intent);
            break;
        default:
            break;
        }
    }
}
