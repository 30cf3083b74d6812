// Stand-in: AMap's combined-package location manager com.amap.api.col.sl2.jm, which no served jar holds;
// it hands on to map2d 5.2.0's own location manager com.amap.api.mapcore2d.fm (same constructor and methods).
package com.amap.api.col.sl2;

import android.content.Context;

import com.amap.api.mapcore2d.fm;

public class jm extends fm {

    public jm(Context context) {
        super(context);
    }
}
