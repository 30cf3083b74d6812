/*
 * Gets an image from the camera or the gallery and returns it to the caller as a File, optionally
 * cropped first. Each button starts an external activity, and onActivityResult moves on by request
 * code. A photo or picked image goes either to the system crop activity or straight to the result,
 * and the crop reply returns the cropped file. The target files live in fields and are saved with
 * the instance state, so they survive the activity being recreated while another app is in front.
 * setResult(File) puts the file under "imageResult", returns RESULT_OK and finishes.
 */
package com.norronor.redpay.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;

import com.norronor.redpay.R;
import com.norronor.redpay.utils.FileUtils;
import com.norronor.redpay.utils.ImagePickerProvider;
import com.norronor.redpay.utils.ImageUtils;
import com.norronor.redpay.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 带有 "裁剪"功能的获取图片
 **/
public class PhotoPickActivity extends AppCompatActivity implements View.OnClickListener {
    /*拍摄图片*/
    public static final int CODE_TAKE_IMAGE = 410;
    /*相册图片*/
    public static final int CODE_PICK_IMAGE = 411;
    /*裁剪图片*/
    public static final int CODE_CROP_IMAGE = 412;

    /**
     * Read from the "isCropImage" extra with a default of true, so callers that do not set it get
     * the crop step.
     */
    private boolean isCropImage;    //是否裁剪图片
    private File mImageFile; //图片文件
    private File mCropFile; //裁剪后的图片

    /**
     * Both ratios default to 1, giving a square crop box unless the caller passes values such as
     * aspectX 16 and aspectY 9.
     */
    private int mAspectX;   //裁剪框的宽比例
    private int mAspectY;   //裁剪框的高比例

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_pick);
        findViewById(R.id.use_camera).setOnClickListener(this);
        findViewById(R.id.use_album).setOnClickListener(this);
        isCropImage = getIntent().getBooleanExtra("isCropImage", true);
        mAspectX = getIntent().getIntExtra("aspectX", 1);
        mAspectY = getIntent().getIntExtra("aspectY", 1);
        // Restores the paths chosen before recreation, so a camera or crop result that arrives
        // afterwards still finds its file.
        if (savedInstanceState != null) {
            mImageFile = (File) savedInstanceState.getSerializable("imageFile");
            mCropFile = (File) savedInstanceState.getSerializable("cropFile");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("imageFile", mImageFile);
        outState.putSerializable("cropFile", mCropFile);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.use_album:
                openAlbum();
                break;
            case R.id.use_camera:
                openCamera();
                break;
        }
    }

    //打开相册
    private void openAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, CODE_PICK_IMAGE);
    }

    //打开相机拍照
    private void openCamera() {
        // The photo goes to a fresh temp file in the picture directory. Without mounted storage
        // the camera is not opened.
        if (FileUtils.isSDMounted()) {
            File outDir = FileUtils.getSystemPictureFile(this);
            File outFile = new File(outDir, ImageUtils.generateTempImageFileName());
            if (!outFile.getParentFile().exists()) {
                outFile.getParentFile().mkdirs();
            }
            // Removes any existing file with the same generated name so the camera writes to an
            // empty target.
            if (outFile.exists()) {
                outFile.delete();
            }
            // Stored before launching because the camera reply carries no file path.
            // onActivityResult reads it under CODE_TAKE_IMAGE.
            mImageFile = outFile;
            try {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, getImageUri(outFile));
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                startActivityForResult(intent, CODE_TAKE_IMAGE);
            } catch (Exception e) {
                Utils.showToast(R.string.no_camera);
            }
        } else {
            Utils.showToast(R.string.no_storage);
        }
    }

    // 获取路径
    public Uri getImageUri(File file) {
        Uri uriTempFile;
        // Up to API 23 a plain file Uri is handed out. Newer versions get a content Uri from the
        // FileProvider, because file Uris passed to other apps throw FileUriExposedException
        // there.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            uriTempFile = Uri.fromFile(file);
        } else {
            uriTempFile = FileProvider.getUriForFile(this,
                    ImagePickerProvider.getFileProviderName(this), file);
        }
        return uriTempFile;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Backing out of the camera, gallery or crop screen ends this activity with a cancelled
        // result for the caller.
        if (resultCode == Activity.RESULT_CANCELED) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            Utils.showToast(R.string.get_photo_failed);
            finish();
            return;
        }
        if (requestCode == CODE_PICK_IMAGE) {
            // A missing intent or Uri falls through silently and leaves this screen open.
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    if (isCropImage) {
                        cropImage(uri);
                    } else {
                        try {
                            // Without cropping, the picked image is decoded and saved again as a
                            // new temp file, so the caller always receives a local File rather
                            // than a content Uri.
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
                            File outDir = FileUtils.getSystemPictureFile(this);
                            String imageName = ImageUtils.generateTempImageFileName();
                            File outFile = new File(outDir, imageName);
                            if (!outFile.getParentFile().exists()) {
                                outFile.getParentFile().mkdirs();
                            }
                            if (ImageUtils.saveBitmap2File(bitmap, outFile)) {
                                setResult(outFile);
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // On success, setResult(File) has already finished the activity, so this
                        // toast only runs when saving failed or threw.
                        if (!isFinishing()) {
                            Utils.showToast(R.string.get_photo_failed);
                            finish();
                        }
                    }
                }
            }
        } else if (requestCode == CODE_TAKE_IMAGE) {
            if (FileUtils.isSDMounted()) {
                if (isCropImage) {
                    // The captured file goes to the crop activity through the same Uri scheme that
                    // was used for the capture.
                    cropImage(getImageUri(mImageFile));
                } else {
                    setResult(mImageFile);
                }
            } else {
                Utils.showToast(R.string.no_storage);
            }
        } else if (requestCode == CODE_CROP_IMAGE) { //裁剪图片
            // The existence check catches a crop that returned OK without writing its output file.
            if (FileUtils.isSDMounted() && mCropFile.exists()) {
                setResult(mCropFile);
            } else {
                Utils.showToast(R.string.no_storage);
            }
        }
    }

    //裁剪图片
    private void cropImage(Uri uri) {
        File outDir = FileUtils.getSystemPictureFile(this);
        File outFile = new File(outDir, ImageUtils.generateTempImageFileName());
        if (!outFile.getParentFile().exists()) {
            outFile.getParentFile().mkdirs();
        }
        if (outFile.exists()) {
            outFile.delete();
        }
        // Kept in a field and in the instance state because the crop reply is read from this path,
        // not from the returned intent.
        mCropFile = outFile;
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", mAspectX);   //裁剪框宽比例
        intent.putExtra("aspectY", mAspectY);   //裁剪框高比例
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);   //人脸识别问题
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, CODE_CROP_IMAGE);
    }

    private void setResult(File file) {
        Intent intent = new Intent();
        intent.putExtra("imageResult", file);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that the buttons do not consume close the screen. No result is set, so the
        // caller sees a cancelled result.
        finish();
        return true;
    }
}
