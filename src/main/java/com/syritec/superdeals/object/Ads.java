package com.syritec.superdeals.object;

/**
 * Ad unit ids.
 */
public class Ads {
    /** Banner unit of the QR code result page (the ad library here is a stand-in that never fills). */
    public static final String UNIT_ID = "superdeals-qrcode-banner";
}
