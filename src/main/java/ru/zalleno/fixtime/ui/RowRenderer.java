package ru.zalleno.fixtime.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Представление элемента списка
 */
public interface RowRenderer {
    /**
     * @return Тип представления
     */
    int getViewType();

    /**
     * @param inflater Инфлейтер разметки
     * @param convertView Представление для повторного использования
     * @param parent Компонент-родитель
     * @return Представление
     */
    View getView(LayoutInflater inflater, View convertView, ViewGroup parent);
}
