/*
 * Adapts the Inner_3dMap_locationManagerBase interface onto a jm instance built from the Context
 * given to the constructor. Every interface method forwards its call to that one instance, and the
 * listener setter first rejects a null argument.
 */
package com.amap.api.wrapper;

import android.content.Context;

import com.amap.api.col.sl2.jm;
import com.autonavi.amap.mapcore2d.Inner_3dMap_locationListener;
import com.autonavi.amap.mapcore2d.Inner_3dMap_locationManagerBase;
import com.autonavi.amap.mapcore2d.Inner_3dMap_locationOption;

public class Inner_2dMap_locationManagerWrapper implements Inner_3dMap_locationManagerBase {

    jm locationManager;

    Context ctx;

    public Inner_2dMap_locationManagerWrapper(Context ctx) {
        this.ctx = ctx;
        // One jm is created per wrapper and kept after destroy, so a wrapper is not meant to be
        // reused after destroy is forwarded.
        locationManager = new jm(ctx);
    }

    @Override
    public void startLocation() {
        locationManager.startLocation();
    }

    @Override
    public void stopLocation() {
        locationManager.stopLocation();
    }

    @Override
    public void destroy() {
        locationManager.destroy();
    }

    @Override
    public void setLocationOption(Inner_3dMap_locationOption option) {
        locationManager.setLocationOption(option);
    }

    @Override
    public void setLocationListener(Inner_3dMap_locationListener listener) {
        // A null listener fails fast with IllegalArgumentException and is never passed on; this is
        // the only argument check in the wrapper.
        if (listener == null) {
            throw new IllegalArgumentException("listener\u53c2\u6570\u4e0d\u80fd\u4e3anull");
        }
        locationManager.setLocationListener(listener);
    }

    @Override
    public void unRegisterLocationListener(
            Inner_3dMap_locationListener listener) {
        locationManager.unRegisterLocationListener(listener);
    }
}
