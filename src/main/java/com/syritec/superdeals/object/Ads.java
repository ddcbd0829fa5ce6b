package com.syritec.superdeals.object;

/**
 * Ad unit ids.
 */
public class Ads {
    /** Banner unit of the QR code result page. */
    public static final String UNIT_ID = "superdeals-qrcode-banner";
}
