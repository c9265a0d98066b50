/*
 * Stand-in for the billing SDK's Payment: a billing service is not rebuilt here. It holds what
 * PaymentProceedTask reads: the listener, whether the dialog shows, and the status.
 */
package com.ValnoMex.PayCore;

import android.app.Dialog;

import com.ValnoMex.PayCore.payment.listeners.OnPaymentProceedListener;

public class Payment {

	OnPaymentProceedListener paymentProceedListener;
	boolean dialogShowing = false;
	Status status;
	Dialog dialog;

	public void dismiss() {
		dialog.dismiss();
		dialogShowing = false;
	}
}
