package com.orange.incallui;

/**
 * A view that a {@link Presenter} drives.
 */
public interface Ui {
}
