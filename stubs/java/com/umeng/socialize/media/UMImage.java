// Stand-in for the Umeng social SDK (share, not served): an image to share.
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMImage {

    public File file;
    public String title;
    public String description;

    /**
     * Only the File form here; the real class also takes URLs and bitmaps.
     */
    public UMImage(Context context, File file) {
        this.file = file;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
