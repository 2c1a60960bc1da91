package org.belrito.iris.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Base of the list screens: a ListView of the rows from loadRows(), narrowed by a search query.
 */
abstract class RowListFragment<T> extends Fragment {

    private final List<T> rows = new ArrayList<>();
    private final List<T> shownRows = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private String query;

    /** Reads the rows from their source. */
    protected abstract List<T> loadRows();

    /** The text shown for, and searched in, one row. */
    protected abstract String rowText(T row);

    protected void onRowClicked(T row) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        ListView listView = new ListView(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (position < shownRows.size()) {
                onRowClicked(shownRows.get(position));
            }
        });
        return listView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        reloadRows();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter = null;
    }

    /** Reads the rows again and re-applies the current query. */
    void reloadRows() {
        rows.clear();
        List<T> loaded = loadRows();
        if (loaded != null) {
            rows.addAll(loaded);
        }
        applyFilter();
    }

    void clearRows() {
        rows.clear();
        applyFilter();
    }

    void setQuery(String query) {
        this.query = query;
        applyFilter();
    }

    private void applyFilter() {
        String needle = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        shownRows.clear();
        for (T row : rows) {
            String text = rowText(row);
            if (needle.isEmpty() || (text != null && text.toLowerCase(Locale.ROOT).contains(needle))) {
                shownRows.add(row);
            }
        }
        if (adapter != null) {
            adapter.clear();
            for (T row : shownRows) {
                adapter.add(rowText(row));
            }
        }
    }
}
