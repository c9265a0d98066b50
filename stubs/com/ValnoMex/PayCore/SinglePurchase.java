/*
 * Stand-in for the billing SDK's SinglePurchase: a billing service is not rebuilt here. The
 * confirm dialog asks BillingManager's stand-in service, and the result reaches the listener
 * through PaymentProceedTask on the main thread.
 */
package com.ValnoMex.PayCore;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.ValnoMex.PayCore.payment.listeners.OnPaymentProceedListener;

public class SinglePurchase extends Payment {

	private final String itemId;
	private String transactionID;

	SinglePurchase(String itemId) {
		this.itemId = itemId;
	}

	public void setOnPaymentProceedListener(OnPaymentProceedListener listener) {
		paymentProceedListener = listener;
	}

	public void showConfirmDialog(Context context) {
		dialog = new AlertDialog.Builder(context)
			.setTitle("Purchase")
			.setMessage("Buy " + itemId + "?")
			.setPositiveButton("Buy", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface d, int which) {
					proceed(buy());
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface d, int which) {
					proceed(Status.Result.DENIED_BY_USER);
				}
			})
			.show();
		dialogShowing = true;
	}

	private Status.Result buy() {
		if (itemId == null || itemId.length() == 0) {
			return Status.Result.INVALID;
		}
		transactionID = BillingManager.getInstance().charge(itemId);
		return transactionID == null ? Status.Result.FAIL : Status.Result.SUCCESS;
	}

	private void proceed(Status.Result result) {
		status = new Status(result);
		new Handler(Looper.getMainLooper()).post(new PaymentProceedTask(this));
	}

	public String getTransactionID() {
		return transactionID;
	}
}
