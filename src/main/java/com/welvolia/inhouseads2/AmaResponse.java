/*
 * Single-method callback that hands back a result as an untyped Object.
 */
package com.welvolia.inhouseads2;

public interface AmaResponse {
    void onSuccess(Object data);
}
