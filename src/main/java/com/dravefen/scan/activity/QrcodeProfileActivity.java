/*
 * Shows a QR code generated from the launching intent and lets the user save it as a JPEG. The
 * code is sized to seven eighths of the screen's shorter side. onResume encodes the bitmap with
 * QRCodeEncoder and keeps it in mBitmap. The save menu item writes mBitmap to the image directory.
 * onStop recycles the bitmap, so the code is rebuilt on every resume.
 */
package com.dravefen.scan.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.dravefen.scan.R;
import com.dravefen.scan.qrcode.QRCodeEncoder;
import com.dravefen.scan.utils.ImageUtils;
import com.dravefen.scan.utils.Utils;
import com.google.zxing.WriterException;

import java.io.FileOutputStream;
import java.io.IOException;

public final class QrcodeProfileActivity extends FragmentActivity {
    private static final String TAG = QrcodeProfileActivity.class.getSimpleName();
    private static final String USE_VCARD_KEY = "USE_VCARD";
    private Bitmap mBitmap;
    private QRCodeEncoder qrCodeEncoder;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Intent intent = getIntent();
        // Without an intent there is nothing to encode, so the activity finishes; the title is
        // still set afterwards.
        if (intent == null) {
            finish();
        } else {
            setContentView(R.layout.activity_qrcode_layout);
        }
        setTitle(R.string.qrcode_me);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps repeated calls from adding the menu items twice.
        menu.clear();
        getMenuInflater().inflate(R.menu.activity_qrcode_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.qrcode_save:
                // Nothing is saved when encoding failed or when the bitmap was already released in
                // onStop.
                if (this.mBitmap != null) {
                    String qrcodeFile = Utils.getImagePath() + "qrcode_me.jpg";
                    FileOutputStream fos = null;
                    try {
                        // The target file is created under the image path and the bitmap is
                        // written as JPEG at quality 100.
                        fos = new FileOutputStream(ImageUtils.creatNewFileInSdcard(qrcodeFile));
                        this.mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    } catch (IOException e) {
                        // The early return skips the success message, while the finally block
                        // still closes the stream.
                        Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
                        return true;
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                Log.e(TAG, "" + e);
                            }
                        }
                    }
                    // The message includes the full path of the saved file.
                    Toast.makeText(this, "图片已保存至" + qrcodeFile, Toast.LENGTH_SHORT).show();
                }
                break;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point displaySize = new Point();
        display.getSize(displaySize);
        int width = displaySize.x;
        int height = displaySize.y;
        // Example: on a 1080x1920 display the shorter side is 1080, so the code is 1080*7/8 = 945
        // pixels wide.
        int smallerDimension = width < height ? width : height;
        int scaledDimension = (smallerDimension * 7) / 8;
        Intent intent = getIntent();
        if (intent != null) {
            try {
                // The USE_VCARD extra, false by default, is passed straight to the encoder
                // together with the target size.
                boolean useVCard = intent.getBooleanExtra(USE_VCARD_KEY, false);
                this.qrCodeEncoder = new QRCodeEncoder(this, intent, scaledDimension, useVCard);
                Bitmap bitmap = this.qrCodeEncoder.encodeAsBitmap();
                // Both a null bitmap and a WriterException drop the encoder and leave mBitmap and
                // the image view unchanged.
                if (bitmap == null) {
                    Log.w(TAG, "Could not encode barcode");
                    this.qrCodeEncoder = null;
                } else {
                    ImageView qrcodeView = (ImageView) findViewById(R.id.qrcode_view);
                    qrcodeView.setImageBitmap(bitmap);
                    this.mBitmap = bitmap;
                }
            } catch (WriterException e) {
                Log.w(TAG, "Could not encode barcode", e);
                this.qrCodeEncoder = null;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Recycling frees the pixel memory. Nulling the field stops the save action from using a
        // recycled bitmap until onResume encodes a new one.
        if (this.mBitmap != null) {
            this.mBitmap.recycle();
            this.mBitmap = null;
        }
    }
}
