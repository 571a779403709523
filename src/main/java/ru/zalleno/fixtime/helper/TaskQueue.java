/*
 * Holds one app-wide stack of selectable items, created on the first getInstance call. push puts
 * the newest item at index 0, so isHeadActive reports whether the newest is selected, and false
 * when empty.
 */
package ru.zalleno.fixtime.helper;

import java.util.ArrayList;

import ru.zalleno.fixtime.ui.Selectable;

public class TaskQueue {

  private static TaskQueue instance;
  private ArrayList<Selectable> items = new ArrayList<>();

  public static TaskQueue getInstance() {
    if(instance == null) {
      instance = new TaskQueue();
    }
    return instance;
  }

  public void push(Selectable item) {
    items.add(0, item);
  }

  public boolean isHeadActive() {
    return !items.isEmpty() ? items.get(0).isSelected() : false;
  }

  public void remove(Selectable item) {
    items.remove(item);
  }

}
