/*
 * Single-method callback interface whose onNextPage takes no arguments and returns nothing.
 */
package com.dravefen.refresh;

public interface OnNextPageListener {
    void onNextPage();
}
