/*
 * Lets a list item report whether it is currently selected.
 */
package ru.zalleno.fixtime.ui;

/**
 * Выбираемый элемент
 */
public interface Selectable {
    boolean isSelected();
}
