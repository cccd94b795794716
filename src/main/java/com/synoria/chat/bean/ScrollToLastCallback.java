/*
 * Callback given the position to scroll to; pos is an Integer, so a caller can pass null.
 */
package com.synoria.chat.bean;

public interface ScrollToLastCallback {
    void onScrollToLast(Integer pos);
}
