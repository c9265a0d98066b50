/*
 * Stand-in for the billing SDK's Lock, written from its callers: a gate that waiters pass once it
 * has been opened.
 */
package com.ValnoMex.PayCore.utils;

public class Lock {

	private boolean open = false;

	public synchronized void unlock() {
		open = true;
		notifyAll();
	}

	public synchronized void lock() throws InterruptedException {
		while (!open) {
			wait();
		}
	}

	/**
	 * Gives up after ms milliseconds.
	 */
	public synchronized void lock(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		long left = ms;
		while (!open && left > 0) {
			wait(left);
			left = end - System.currentTimeMillis();
		}
	}
}
