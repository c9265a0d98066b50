/*
 * Stand-in for the billing SDK's payment listener: a billing service is not rebuilt here.
 */
package com.ValnoMex.PayCore.payment.listeners;

import com.ValnoMex.PayCore.Status;

public interface OnPaymentProceedListener {
	void onPaymentProceed(Status status);
}
