package com.common.callback;

/**
 * Tells the home screen which element of its content was tapped (its view id) and in which row.
 */
public interface MainPageClickBack {
    void clickBack(int resId, int pos);
}
