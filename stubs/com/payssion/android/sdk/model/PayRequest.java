/*
 * Stand-in for the Payssion SDK's PayRequest (not served): the order the SDK hands to
 * PayssionActivity in the "request" extra. Setters chain; getters read it back.
 */
package com.payssion.android.sdk.model;

import java.io.Serializable;

public class PayRequest implements Serializable {

	private boolean liveMode;
	private String apiKey;
	private String secretKey;
	private double amount;
	private String currency;
	private String description;
	private String orderId;
	private String payerEmail;
	private String payerName;
	private String payerRef;

	public PayRequest setLiveMode(boolean liveMode) {
		this.liveMode = liveMode;
		return this;
	}

	public PayRequest setAPIKey(String apiKey) {
		this.apiKey = apiKey;
		return this;
	}

	public PayRequest setSecretKey(String secretKey) {
		this.secretKey = secretKey;
		return this;
	}

	public PayRequest setAmount(double amount) {
		this.amount = amount;
		return this;
	}

	public PayRequest setCurrency(String currency) {
		this.currency = currency;
		return this;
	}

	public PayRequest setDescription(String description) {
		this.description = description;
		return this;
	}

	public PayRequest setOrderId(String orderId) {
		this.orderId = orderId;
		return this;
	}

	public PayRequest setPayerEmail(String payerEmail) {
		this.payerEmail = payerEmail;
		return this;
	}

	public PayRequest setPayerName(String payerName) {
		this.payerName = payerName;
		return this;
	}

	public PayRequest setPayerRef(String payerRef) {
		this.payerRef = payerRef;
		return this;
	}

	public String getAPIKey() {
		return apiKey;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public double getAmount() {
		return amount;
	}

	public String getCurrency() {
		return currency;
	}

	public String getDescription() {
		return description;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getPayerEmail() {
		return payerEmail;
	}

	public String getPayerName() {
		return payerName;
	}
}
