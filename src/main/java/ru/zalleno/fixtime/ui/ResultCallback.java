package ru.zalleno.fixtime.ui;

/**
 * Метод обратного вызова со строковым результатом
 */
public interface ResultCallback {
    /**
     * The result arrives as a single string, which may be null.
     */
    void onResult(String title);
}
