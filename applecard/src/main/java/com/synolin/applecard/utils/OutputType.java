/*
 * Formats a caller can ask the converter's generate methods to produce.
 */
package com.synolin.applecard.utils;

public enum OutputType {
	OFX, QFX, QBO, CSV
}
