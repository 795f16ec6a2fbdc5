package com.orange.incallui;

/**
 * A view of the call screen that a {@link Presenter} drives.
 */
public interface BaseUi extends Ui {
}
