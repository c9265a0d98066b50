/*
 * Stand-in for the billing SDK's exception: a billing service is not rebuilt here. Thrown when a
 * purchase is made before BillingManager.init.
 */
package com.ValnoMex.PayCore.exceptions;

public class InternalMemoryAccessException extends Exception {
}
