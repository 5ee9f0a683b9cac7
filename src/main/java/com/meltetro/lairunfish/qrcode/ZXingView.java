/*
 * Supplies QRCodeView's decoding step with ZXing's QR code reader, reusing one reader for every
 * frame.
 */
package com.meltetro.lairunfish.qrcode;

import android.content.Context;
import android.util.AttributeSet;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * QR code scanner view that decodes preview frames with ZXing.
 */
public class ZXingView extends QRCodeView {
    private final QRCodeReader mReader = new QRCodeReader();

    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String processData(byte[] data, int width, int height) {
        // Uses the whole frame, unmirrored, as luminance data; for NV21 preview bytes that is the
        // leading width-by-height Y plane.
        PlanarYUVLuminanceSource source =
                new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            return mReader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            // NotFound, Checksum or Format: no readable code in this frame.
            return null;
        } finally {
            // Resets the reader after every attempt, found or not, so no state carries into the
            // next frame.
            mReader.reset();
        }
    }
}
