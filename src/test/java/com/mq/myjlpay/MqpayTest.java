/*
 * Opens the Mqpay payment screen with a PayBean and exercises its two payment buttons. The
 * Payssion button starts PayssionActivity for a result, carrying the bean's values. The Google
 * Play button buys the bean's SKU. In both cases the unpaid answer reaches the static callback and
 * Mqpay finishes. One helper replays the checkout screen's result into whichever activity started
 * it, and the JLPayssion.open test reuses it.
 */
package com.mq.myjlpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.mq.myjlpay.util.Inventory;
import com.payssion.android.sdk.PayssionActivity;
import com.payssion.android.sdk.model.PayRequest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Mqpay as the channel opens it (a PayBean in extra "data"), and JLPayssion.open. Billing answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class MqpayTest {

	private static PayBean bean(String sku) {
		// Every field is filled; only the SKU varies, and an empty SKU is what makes a bean
		// incomplete in the last Mqpay test.
		return new PayBean("api-key", "secret", 4.99, "order-1", "USD", "a@b.c", "Ann", "100 gems",
				"public-key", sku, "payload");
	}

	private static Mqpay openMqpay(PayBean bean) {
		// btnTime's last tap is static and timed by the real clock: forget one from an earlier test.
		btnTime.isFastDoubleClick(View.NO_ID);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Mqpay.class).putExtra("data", bean);
		return Robolectric.buildActivity(Mqpay.class, intent).setup().get();
	}

	/** Runs the checkout screen the caller started and returns its result to the caller. */
	private static void runPayssion(Activity caller, int requestCode) {
		// Takes the pending start-for-result from the caller; if nothing was started, it is null
		// and the next line fails.
		ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(PayssionActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(requestCode, started.requestCode);
		// The PayRequest must carry the bean's values one for one.
		PayRequest request = (PayRequest) started.intent.getSerializableExtra("request");
		assertEquals("api-key", request.getAPIKey());
		assertEquals("secret", request.getSecretKey());
		assertEquals(4.99, request.getAmount(), 0);
		assertEquals("USD", request.getCurrency());
		assertEquals("order-1", request.getOrderId());
		assertEquals("a@b.c", request.getPayerEmail());
		assertEquals("Ann", request.getPayerName());
		assertEquals("100 gems", request.getDescription());
		ActivityController<PayssionActivity> payssion = Robolectric.buildActivity(PayssionActivity.class, started.intent).setup();
		// The checkout finishes during setup without a payment, so its result code and intent are
		// already set.
		assertTrue(payssion.get().isFinishing());
		ShadowActivity shadow = shadowOf(payssion.get());
		// Hands that result back to the caller as onActivityResult would, matched to the pending
		// request by its intent.
		shadowOf(caller).receiveResult(started.intent, shadow.getResultCode(), shadow.getResultIntent());
	}

	@Test
	public void payssionButtonOpensCheckoutAndUnpaidResultClosesMqpay() {
		final List<Integer> codes = new ArrayList<>();
		Mqpay.setPayssionCallBack(new Mqpay.PayssionCallBack() {
			@Override
			public void onFinish(int resultCode, Intent data) {
				codes.add(resultCode);
			}
		});
		Mqpay mqpay = openMqpay(bean("gems100"));
		assertFalse(mqpay.isFinishing());
		mqpay.findViewById(R.id.iv_payssion).performClick();
		// Mqpay starts the checkout with request code 10000.
		runPayssion(mqpay, 10000);
		assertTrue(mqpay.isFinishing());
		// Exactly one callback call, with RESULT_CANCELED, the checkout's unpaid answer.
		assertEquals("[" + Activity.RESULT_CANCELED + "]", codes.toString());
	}

	@Test
	public void googlePlayButtonBuysSkuOnceAndUnpaidResultClosesMqpay() {
		final List<Inventory> inventories = new ArrayList<>();
		final List<Integer> codes = new ArrayList<>();
		Mqpay.setGooglePayCallBack(new Mqpay.GooglePayCallBack() {
			@Override
			public void onFinish(int resultCode, Inventory inventory, Intent data) {
				codes.add(resultCode);
				inventories.add(inventory);
			}
		});
		Mqpay mqpay = openMqpay(bean("gems100"));
		mqpay.findViewById(R.id.iv_googlePay).performClick();
		// A second tap within the fast-click time starts no second purchase.
		mqpay.findViewById(R.id.iv_googlePay).performClick();
		// The purchase answer arrives through the main looper, so the looper is run before
		// checking.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(mqpay.isFinishing());
		assertEquals("[" + Activity.RESULT_CANCELED + "]", codes.toString());
		// The inventory has the SKU's details but no purchase of it, which is what an unpaid
		// result looks like.
		assertTrue(inventories.get(0).hasDetails("gems100"));
		assertNull(inventories.get(0).getPurchase("gems100"));
	}

	@Test
	public void incompletePayBeanClosesMqpay() {
		// With an empty SKU, Mqpay finishes during its own setup.
		assertTrue(openMqpay(bean("")).isFinishing());
	}

	@Test
	public void jlPayssionOpensCheckoutForResult() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		JLPayssion.initPayssion().open(game, "api-key", "secret", 4.99, "order-1", "USD", "a@b.c", "Ann", "100 gems");
		// JLPayssion.open starts the checkout with request code 0, and the same PayRequest values
		// are checked.
		runPayssion(game, 0);
	}
}
