/*
 * Bridges one plugin purchase request to the billing library and reports the outcome back on the
 * request's callbackId. purchase builds a SinglePurchase on the UI thread, registers this object
 * as its proceed listener and shows the confirm dialog. The billing side later calls
 * onPaymentProceed, which turns the status into a plugin success or error and shows a toast with
 * the result.
 */
package com.zalnovio.app.pgplugins.purchase;

import android.widget.Toast;

import com.ValnoMex.PayCore.BillingManager;
import com.ValnoMex.PayCore.SinglePurchase;
import com.ValnoMex.PayCore.Status;
import com.ValnoMex.PayCore.exceptions.InternalMemoryAccessException;
import com.ValnoMex.PayCore.payment.listeners.OnPaymentProceedListener;
import com.phonegap.api.PluginResult;

public class ConduitSinglePurchase implements OnPaymentProceedListener{

	private InAppPurchase mInAppPurchasePlugin;
	private String mCallbackId;
	/**
	 * Set inside purchase; onPaymentProceed reads its transaction ID, so it relies on creation
	 * having succeeded.
	 */
	private SinglePurchase mSinglePurchase;

	public ConduitSinglePurchase(InAppPurchase inAppPurchase, String callbackId) {
		mInAppPurchasePlugin = inAppPurchase;
		mCallbackId = callbackId;
	}

	public void purchase(final String itemId){
		// Creation and the dialog happen on the activity's UI thread, so purchase returns before
		// either has run.
		mInAppPurchasePlugin.ctx.runOnUiThread(new Runnable() {
			
			public void run() {
				BillingManager billMan = BillingManager.getInstance();
				try {
					mSinglePurchase = billMan.createSinglePurchase(itemId);
					mSinglePurchase.setOnPaymentProceedListener(ConduitSinglePurchase.this);
					mSinglePurchase.showConfirmDialog(mInAppPurchasePlugin.ctx);
				}
				catch (InternalMemoryAccessException e) {
					// If creation fails, the error goes to the same callbackId and no listener is
					// registered.
					mInAppPurchasePlugin.error(new PluginResult(PluginResult.Status.ERROR), mCallbackId);
				}
				
			}
		});
		
	}
	public void onPaymentProceed(Status status) {
		// Only SUCCESS gives OK, carrying the transaction ID; every other result, including any
		// not listed, gives a bare ERROR.
		switch (status.getResult()) {
		case SUCCESS:
			mInAppPurchasePlugin.success(new PluginResult(PluginResult.Status.OK, mSinglePurchase.getTransactionID()), mCallbackId);
			break;
		case FAIL:
			mInAppPurchasePlugin.error(new PluginResult(PluginResult.Status.ERROR), mCallbackId);
			break;
		case INVALID:
			mInAppPurchasePlugin.error(new PluginResult(PluginResult.Status.ERROR), mCallbackId);
			break;
		case DENIED_BY_USER:
			mInAppPurchasePlugin.error(new PluginResult(PluginResult.Status.ERROR), mCallbackId);
			break;
		default:
			mInAppPurchasePlugin.error(new PluginResult(PluginResult.Status.ERROR), mCallbackId);
			break;
		}
		// Shown after the callback, for every result.
		Toast.makeText(mInAppPurchasePlugin.ctx.getApplicationContext(), "Payment status : " +status.getResult(), Toast.LENGTH_LONG).show();
	}

}
