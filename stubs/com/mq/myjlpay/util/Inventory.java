/*
 * Stand-in for the Google Play billing sample's Inventory (com.mq.myjlpay.util): what a query
 * found. The stand-in store lists every SKU asked about (hasDetails) and the
 * user owns none of them (getPurchase is null).
 */
package com.mq.myjlpay.util;

import java.util.HashSet;
import java.util.Set;

public class Inventory {

	private final Set<String> mSkus = new HashSet<String>();

	void addSkuDetails(String sku) {
		mSkus.add(sku);
	}

	public boolean hasDetails(String sku) {
		return mSkus.contains(sku);
	}

	public Purchase getPurchase(String sku) {
		return null;
	}
}
