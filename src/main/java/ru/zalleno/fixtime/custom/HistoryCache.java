/*
 * Keeps named lists of RowRenderer rows in a static map behind a lazily created singleton. getList
 * creates and stores an empty list for an unknown name, while putList swaps in the caller's list
 * by reference.
 */
package ru.zalleno.fixtime.custom;

import java.util.ArrayList;
import java.util.HashMap;

import ru.zalleno.fixtime.ui.RowRenderer;

public class HistoryCache {

    private static HistoryCache instance;

    private static HashMap<String, ArrayList<RowRenderer>> cache = new HashMap<>();

    public static synchronized HistoryCache getInstance(){
        if(instance == null)
            instance = new HistoryCache();
        return instance;
    }

    public ArrayList<RowRenderer> getList(String listName){
        ArrayList<RowRenderer> list = cache.get(listName);
        if(list == null){
            list = new ArrayList<>(12);
            cache.put(listName, list);
        }
        return list;
    }

    public void putList(String listName, ArrayList<RowRenderer> list){
        cache.put(listName, list);
    }

    public void replaceList(String listName, ArrayList<RowRenderer> list){
        ArrayList<RowRenderer> cacheList = getList(listName);
        // The list is refilled in place rather than replaced, so references from earlier getList
        // calls see the new rows. A 20-row input keeps rows 0 to 11, and a 5-row input keeps all
        // five.
        cacheList.clear();
        if(list.size() >= 12)
            cacheList.addAll(list.subList(0, 12));
        else
            cacheList.addAll(list.subList(0, list.size()));
    }

}
