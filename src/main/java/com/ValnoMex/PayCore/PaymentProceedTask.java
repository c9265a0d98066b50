/*
 * When the payment has a proceed listener, dismisses any showing dialog, then hands the payment's
 * status to that listener.
 */
package com.ValnoMex.PayCore;

final class PaymentProceedTask implements Runnable {

	final Payment payment;

	PaymentProceedTask(Payment payment){
		this.payment = payment;
	}
	
	 // proceed
    public final void run() {
    	if(payment.paymentProceedListener != null){
	    	if(payment.dialogShowing){
	    		payment.dismiss();
	    	}
	    	payment.paymentProceedListener.onPaymentProceed(payment.status);
    	}
    }

}
