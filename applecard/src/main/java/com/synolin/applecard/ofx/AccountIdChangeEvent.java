package com.synolin.applecard.ofx;

/**
 * Posted on the event bus when an account is picked from the Accounts menu: value N selects the
 * configured acctId plus N - 1.
 */
public class AccountIdChangeEvent {
	private int value;

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return "AccountIdChangeEvent [value=" + value + "]";
	}
}
