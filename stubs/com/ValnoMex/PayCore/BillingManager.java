/*
 * Stand-in for the billing SDK's BillingManager: a billing service is not rebuilt here. It keeps
 * the account that init gives and makes purchases; its service answers unpaid unless a test's own
 * call has set the next answer to paid.
 */
package com.ValnoMex.PayCore;

import android.content.Context;

import com.ValnoMex.PayCore.exceptions.InternalMemoryAccessException;

public class BillingManager {

	private static final BillingManager instance = new BillingManager();
	private static boolean nextAnswerPaid = false;
	private static int transactionCount = 0;

	private Context context;
	private String spid;
	private String password;
	private String appId;

	public static void init(Context context, String spid, String password, String appId) {
		instance.context = context;
		instance.spid = spid;
		instance.password = password;
		instance.appId = appId;
	}

	public static BillingManager getInstance() {
		return instance;
	}

	/**
	 * For tests only: the next purchase that the stand-in service is asked about is paid.
	 */
	public static void setNextAnswerPaid(boolean paid) {
		nextAnswerPaid = paid;
	}

	/**
	 * Without init there is no account to keep the purchase in.
	 */
	public SinglePurchase createSinglePurchase(String itemId) throws InternalMemoryAccessException {
		if (context == null) {
			throw new InternalMemoryAccessException();
		}
		return new SinglePurchase(itemId);
	}

	/**
	 * The stand-in service: a transaction id when the purchase is paid, null when it is not.
	 */
	synchronized String charge(String itemId) {
		if (!nextAnswerPaid) {
			return null;
		}
		nextAnswerPaid = false;
		transactionCount++;
		return appId + "-" + itemId + "-" + transactionCount;
	}
}
