package com.common.utils.youdao;

/**
 * Answer of a text translation: the translated text, or a failure.
 */
public interface YouDaoTranslateListener {
    void translateSuccess(String result);

    void translateFailure();
}
