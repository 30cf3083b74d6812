/*
 * Sorts rects top to bottom by vertical center; rects with equal centers compare as equal.
 */
package com.dravefen.scan.utils;

import android.graphics.Rect;

import java.util.Comparator;

/**
 * 比较矩形位置的大小
 */
public class ComparatorRect implements Comparator<Rect> {

    @Override
    public int compare(Rect lhs, Rect rhs) {

        return lhs.centerY() < rhs.centerY()
                ? -1 : (lhs.centerY() == rhs.centerY() ? 0 : 1);
    }
}
