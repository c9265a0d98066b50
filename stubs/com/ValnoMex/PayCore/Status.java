/*
 * Stand-in for the billing SDK's payment Status: a billing service is not rebuilt here.
 */
package com.ValnoMex.PayCore;

public class Status {

	public enum Result {
		SUCCESS, FAIL, INVALID, DENIED_BY_USER
	}

	private final Result result;

	Status(Result result) {
		this.result = result;
	}

	public Result getResult() {
		return result;
	}
}
