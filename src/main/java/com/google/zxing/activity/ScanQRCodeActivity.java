/*
 * Runs ScanOrderActivity's scan with its own layout and limits the decode hints to QR codes, so
 * other barcodes are not read.
 */
package com.google.zxing.activity;

import com.dortafen.edelivery.R;
import com.google.zxing.BarcodeFormat;

import java.util.Collection;
import java.util.EnumSet;

// Scans a QR code only (another courier's transfer code)
public class ScanQRCodeActivity extends ScanOrderActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_qr_code;
    }

    @Override
    protected Collection<BarcodeFormat> getDecodeFormats() {
        return EnumSet.of(BarcodeFormat.QR_CODE);
    }
}
