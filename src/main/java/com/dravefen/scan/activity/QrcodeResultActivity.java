/*
 * Displays a scan result passed in the launching intent's extras: the photo stored under
 * KEY_RESULT_PHOTO and the text stored under KEY_RESULT_TEXT. With no extras both views stay
 * empty. A missing photo key yields a null bitmap, which leaves the image view blank.
 */
package com.dravefen.scan.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravefen.scan.Constants;
import com.dravefen.scan.R;

public class QrcodeResultActivity extends FragmentActivity {
    private ImageView mResultPhoto;
    private TextView mResultText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrcode_result_main);
        this.mResultPhoto = (ImageView) findViewById(R.id.result_image);
        this.mResultText = (TextView) findViewById(R.id.result_text);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable(Constants.KEY_RESULT_PHOTO);
            this.mResultPhoto.setImageBitmap(photo);
            String text = extras.getString(Constants.KEY_RESULT_TEXT);
            this.mResultText.setText(text);
        }
        setTitle(R.string.scan_result);
    }
}
