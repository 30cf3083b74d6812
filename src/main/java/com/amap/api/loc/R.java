package com.amap.api.loc;

public final class R {
}
