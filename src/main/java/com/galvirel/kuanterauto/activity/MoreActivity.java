/*
 * Menu screen with four entries: a back button, the chauffeur-driving page, a customer-service
 * call behind a confirmation dialog, and an about entry that opens SettingActivity. All four views
 * share this activity as their click listener, and onClick dispatches by view id.
 */
package com.galvirel.kuanterauto.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.galvirel.kuanterauto.R;

/**
 * 更多界面
 */
public class MoreActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout galvirel_customerserviceLayout;
	private RelativeLayout galvirel_chauffeurdriveLayout;
	private RelativeLayout aboutLayout;
	private ImageButton backToHomeBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_activity);

		backToHomeBtn = (ImageButton) findViewById(R.id.backToHomeBtn);

		galvirel_chauffeurdriveLayout = (RelativeLayout) this
				.findViewById(R.id.galvirel_chauffeurdriveLayout);
		galvirel_customerserviceLayout = (RelativeLayout) this
				.findViewById(R.id.galvirel_customerserviceLayout);
		aboutLayout = (RelativeLayout) this.findViewById(R.id.aboutLayout);

		// One listener serves all four views, so each new entry needs its own case in onClick.
		backToHomeBtn.setOnClickListener(this);

		galvirel_chauffeurdriveLayout.setOnClickListener(this);
		galvirel_customerserviceLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Back closes with the left-to-right transition, the reverse of the right-to-left one used
		// when opening the other screens.
		case R.id.backToHomeBtn:
			this.finish();
			MoreActivity.this.overridePendingTransition(
					R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.galvirel_chauffeurdriveLayout:
			Intent galvirelDrivingIntent = new Intent(this,
					GalvirelDrivingActivity.class);
			this.startActivity(galvirelDrivingIntent);
			this.overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;
		case R.id.galvirel_customerserviceLayout:
			// The dialog text shows the number with dashes, while the tel: URI uses the same
			// digits without them. ACTION_CALL dials immediately after confirmation.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("\n确定拨打客服电话400-0123-456？\n");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent call_intent = new Intent(
									Intent.ACTION_CALL, Uri.parse("tel:4000123456"));
							MoreActivity.this.startActivity(call_intent);
						}
					});
			// The cancel listener does nothing, so the dialog simply closes.
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
			break;
		case R.id.aboutLayout:
			Intent settingIntent = new Intent(this, SettingActivity.class);
			this.startActivity(settingIntent);
			this.overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;
		// Clicks from any other view are ignored.
		default:
			break;
		}
	}

}
