/*
 * Stand-in for the Payssion SDK's checkout screen (not served; no payment is possible here): it
 * shows the order from the "request" extra in one line of text and answers unpaid at once,
 * finishing with RESULT_CANCELED.
 */
package com.payssion.android.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.payssion.android.sdk.model.PayRequest;

public class PayssionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PayRequest request = (PayRequest) getIntent().getSerializableExtra("request");
		TextView text = new TextView(this);
		text.setText("Payssion: order " + request.getOrderId() + ", " + request.getAmount() + " "
				+ request.getCurrency() + " - not paid");
		setContentView(text);
		setResult(RESULT_CANCELED);
		finish();
	}
}
