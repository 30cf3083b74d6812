/*
 * Capture screen for QR codes, one-dimensional barcodes and Data Matrix codes. onCreate builds a
 * ZXing MultiFormatReader limited to those formats and wired to the viewfinder's result-point
 * callback. decode takes each preview frame, limits it to the framing rectangle and reports
 * success or failure to the listener. handleDecode then opens the result screen unless the caller
 * asked for the result back. A lazily created QrcodeScanConfiguration supplies the frame geometry,
 * and no Tesseract data is needed.
 */
package com.dravefen.scan.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;

import com.dravefen.scan.Constants;
import com.dravefen.scan.bean.PlanarYUVLuminanceSource;
import com.dravefen.scan.camera.CameraManager;
import com.dravefen.scan.decoding.DecodeHandler;
import com.dravefen.scan.framwork.BaseCaptureActivity;
import com.dravefen.scan.framwork.ScanConfiguration;
import com.dravefen.scan.qrcode.DecodeFormatManager;
import com.dravefen.scan.widget.ViewfinderResultPointCallback;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.googlecode.tesseract.android.TessBaseAPI;

import java.util.Hashtable;
import java.util.Vector;

public class QrcodeCaptureActivity extends BaseCaptureActivity {
    private Hashtable<DecodeHintType, Object> hints;
    private boolean isNeedResult;
    private ScanConfiguration mScanConfiguration;
    private MultiFormatReader multiFormatReader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hints are built once here; decodeWithState reuses the hints given to setHints for every
        // frame.
        this.hints = new Hashtable<>(3);
        Vector<BarcodeFormat> decodeFormats = new Vector<>();
        decodeFormats.addAll(DecodeFormatManager.ONE_D_FORMATS);
        decodeFormats.addAll(DecodeFormatManager.QR_CODE_FORMATS);
        decodeFormats.addAll(DecodeFormatManager.DATA_MATRIX_FORMATS);
        this.hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        // ZXing reports candidate result points found during decoding to this callback, which is
        // given the viewfinder view.
        this.hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ViewfinderResultPointCallback(getViewfinderView()));
        this.multiFormatReader = new MultiFormatReader();
        this.multiFormatReader.setHints(this.hints);
        // Callers set the boolean extra needResult to get the result back instead of having
        // QrcodeResultActivity opened; a missing intent or extra counts as false.
        this.isNeedResult = getIntent() != null ? getIntent().getBooleanExtra("needResult", false) : false;
    }

    @Override
    public ScanConfiguration getScanConfiguration() {
        // Created on the first request and then reused for later calls.
        if (this.mScanConfiguration == null) {
            synchronized (this) {
                if (this.mScanConfiguration == null) {
                    this.mScanConfiguration = new QrcodeScanConfiguration();
                }
            }
        }
        return this.mScanConfiguration;
    }

    @Override
    public String getCaptureLang() {
        return "eng";
    }

    @Override
    public boolean isNeedTessData() {
        return false;
    }

    @Override
    public boolean isResultCorrect(String text) {
        // Any non-empty decoded text is accepted.
        return !TextUtils.isEmpty(text);
    }

    @Override
    public void decode(byte[] data, int width, int height, TessBaseAPI baseApi, DecodeHandler.DecodeListener decodeListener) {
        Result rawResult = null;
        // The luminance source is built from the raw frame together with the framing rectangle
        // expressed in preview coordinates.
        Rect rect = CameraManager.get().getFramingRectInPreview();
        PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(data, width, height, rect);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            // A ReaderException means no code was found in this frame; it is swallowed here and
            // reported through decodeFail below.
            rawResult = this.multiFormatReader.decodeWithState(binaryBitmap);
        } catch (ReaderException e) {
        } finally {
            // reset clears the reader's state from this attempt, so the next frame starts fresh
            // whether or not decoding succeeded.
            this.multiFormatReader.reset();
        }
        if (rawResult != null) {
            Bundle bundle = new Bundle();
            // Only the decoded text is put in the bundle, and the listener's first argument is
            // null in both outcomes.
            bundle.putString(Constants.KEY_RESULT_TEXT, rawResult.toString());
            if (decodeListener != null) {
                decodeListener.decodeSuccess(null, bundle);
            }
            return;
        }
        if (decodeListener != null) {
            decodeListener.decodeFail(null);
        }
    }

    @Override
    public void handleDecode(Bundle data) {
        // When the caller wants the result back, no result screen is started; in both cases the
        // base class then handles the bundle.
        if (!this.isNeedResult) {
            Intent resultIntent = new Intent(this, QrcodeResultActivity.class);
            resultIntent.putExtras(data);
            startActivity(resultIntent);
        }
        super.handleDecode(data);
    }
}
