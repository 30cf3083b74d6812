/*
 * Extends FileProvider with a helper that builds its authority name from the package name plus
 * ".provider", so package a.b gives a.b.provider.
 */
package com.norronor.redpay.utils;

import android.content.Context;
import android.support.v4.content.FileProvider;

public class ImagePickerProvider extends FileProvider {
    public  static  String getFileProviderName(Context context){
        return context.getPackageName() + ".provider";
    }
}
