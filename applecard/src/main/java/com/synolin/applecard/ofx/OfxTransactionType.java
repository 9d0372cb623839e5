package com.synolin.applecard.ofx;

/**
 * The OFX TRNTYPE values that the transactions carry; the template prints the name.
 */
public enum OfxTransactionType {
	CREDIT, DEBIT, INT
}
