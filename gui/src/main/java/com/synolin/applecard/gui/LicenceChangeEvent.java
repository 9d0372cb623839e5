/*
 * An empty marker event posted after a license file is saved.
 */
package com.synolin.applecard.gui;

public class LicenceChangeEvent {

}
