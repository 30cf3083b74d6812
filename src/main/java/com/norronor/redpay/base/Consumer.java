/*
 * Callback interface that receives one value of type T through accept.
 */
package com.norronor.redpay.base;

public interface Consumer<T> {
    void accept(T data);
}
