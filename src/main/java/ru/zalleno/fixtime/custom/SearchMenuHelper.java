/*
 * Runs a search field that is the action view of the menu's search item, shown only on pro builds.
 * setupMenu must run first, because it sets the fields the other methods use. A text watcher
 * stores every edit and passes it to the subclass's onQueryChanged. Expanding the item shows the
 * keyboard and collapsing it hides the keyboard.
 */
package ru.zalleno.fixtime.custom;

import android.content.Context;
import android.support.v4.view.MenuItemCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import ru.zalleno.fixtime.free.R;
import ru.zalleno.fixtime.helper.Utils;

public abstract class SearchMenuHelper implements MenuItemCompat.OnActionExpandListener, View.OnClickListener {

    protected Context context;

    protected MenuItem searchItem;

    protected EditText searchEditText;

    private View searchView;

    protected Menu menu;

    /**
     * The query lives on this helper rather than in the menu views, so it survives menu
     * re-creation. setupMenu reads it to restore the field.
     */
    private String query = "";

    public SearchMenuHelper(Context context){
        this.context = context;
    }

    private void showKeyboard(){
        searchEditText.requestFocus();
        // The show request is posted to the view's message queue so it runs after the focus change
        // above.
        searchEditText.post(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    private void hideKeyboard(){
        searchEditText.clearFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }

    public void expandSearch(){
        // The item is null before setupMenu. On non-pro builds the item stays hidden and this
        // method never expands it.
        if(searchItem != null && Utils.isProBuild())
            searchItem.expandActionView();
    }

    protected abstract void onQueryChanged(String query);

    public void setupMenu(Menu menu){
        this.menu = menu;

        searchItem = menu.findItem(R.id.action_search);
        searchItem.setVisible(Utils.isProBuild());
        MenuItemCompat.setOnActionExpandListener(searchItem, this);
        searchItem.setActionView(R.layout.search_layout);
        searchView = searchItem.getActionView();
        searchEditText = (EditText) searchView.findViewById(R.id.searchEditText);
        searchView.findViewById(R.id.closeSearchImageView).setOnClickListener(this);
        // Collapsing first puts the freshly inflated action view in a closed state; a saved query
        // then re-expands it below.
        collapseSearch();

        // Restore the last query
        if(!query.isEmpty()) {
            // The text is restored before the watcher is attached below, so restoring it does not
            // call onQueryChanged.
            searchEditText.setText(query);
            searchEditText.setSelection(query.length());
            expandSearch();
        }

        searchEditText.addTextChangedListener(textWatcher);
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        showKeyboard();
        return true;
    }

    public boolean collapseSearch(){
        if(searchItem != null && Utils.isProBuild())
            return searchItem.collapseActionView();
        return false;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        hideKeyboard();
        return true;
    }

    private TextWatcher textWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {
            query = s.toString();
            onQueryChanged(query);
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

    };

    @Override
    public void onClick(View v) {
        // The close button first clears non-empty text; a second press on the empty field
        // collapses the search.
        if(searchEditText.getText().length() != 0)
            searchEditText.setText("");
        else
            collapseSearch();
    }
}
