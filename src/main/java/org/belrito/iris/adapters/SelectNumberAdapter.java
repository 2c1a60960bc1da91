/*
 * Builds two-line rows from a list of number items for a RecyclerView. onCreateViewHolder inflates
 * the platform two-line layout and wires the tap. onBindViewHolder fills the number and label and
 * hides an empty label. getItemCount sizes the list from the same list that the tap handler reads.
 */
package org.belrito.iris.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.belrito.iris.datamodel.SelectNumberListItem;

/**
 * Rows of the select-number dialog: the number with its label under it. A tapped row is reported
 * to the listener.
 */
public class SelectNumberAdapter extends RecyclerView.Adapter<SelectNumberAdapter.NumberHolder> {

    /**
     * Hears the number the user picked.
     */
    public interface OnNumberSelectedListener {
        void onNumberSelected(SelectNumberListItem item);
    }

    private final Context context;
    private final List<SelectNumberListItem> items;
    private final OnNumberSelectedListener listener;

    /**
     * @param items the numbers; null shows an empty list
     */
    public SelectNumberAdapter(Context context, ArrayList<SelectNumberListItem> items,
            OnNumberSelectedListener listener) {
        this.context = context;
        // The caller's list is held, not copied. An empty list in place of null keeps
        // getItemCount, binding and the tap lookup free of null checks.
        this.items = items != null ? items : new ArrayList<>();
        this.listener = listener;
    }

    @Override
    public NumberHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Falls back to the parent's context when the adapter was given none.
        LayoutInflater inflater = LayoutInflater.from(context != null ? context : parent.getContext());
        View row = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        NumberHolder holder = new NumberHolder(row);
        row.setOnClickListener(v -> {
            // The position is read at tap time rather than captured at creation, because a holder
            // is reused for other rows. NO_POSITION, as for a row being removed, is ignored.
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && listener != null) {
                listener.onNumberSelected(items.get(position));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(NumberHolder holder, int position) {
        SelectNumberListItem item = items.get(position);
        holder.number.setText(item.getNumber());
        holder.label.setText(item.getLabel());
        // A null or empty label collapses the second line so the number sits alone; for example,
        // label "" gives GONE and "Work" gives VISIBLE.
        holder.label.setVisibility(item.getLabel() == null || item.getLabel().isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * One number row.
     */
    public static class NumberHolder extends RecyclerView.ViewHolder {

        final TextView number;
        final TextView label;

        NumberHolder(View row) {
            super(row);
            // text1 and text2 are the two text views inside simple_list_item_2.
            number = row.findViewById(android.R.id.text1);
            label = row.findViewById(android.R.id.text2);
        }
    }
}
