/*
 * Wraps another SpinnerAdapter and forwards each query to it with the position shifted down by
 * one, answering position 0 itself. Observer registration, stable ids and the emptiness check go
 * straight to the wrapped adapter, so a change in its data reaches the spinner without going
 * through this class.
 */
package com.telvivan.wizlearnapp.ThirdParty;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;

/**
 * Shows a prompt row, inflated from its layout, before the wrapped adapter's rows; the prompt's
 * item is null, so a spinner on it has nothing selected. Position p + 1 is the wrapped row p.
 */
public class NothingSelectedSpinnerAdapter implements SpinnerAdapter, ListAdapter {
    private final SpinnerAdapter adapter;
    private final int nothingSelectedLayout;
    private final LayoutInflater inflater;

    public NothingSelectedSpinnerAdapter(SpinnerAdapter adapter, int nothingSelectedLayout, Context context) {
        this.adapter = adapter;
        this.nothingSelectedLayout = nothingSelectedLayout;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Passes null instead of convertView, so a view built for the prompt is never handed to
        // the wrapped adapter to reuse.
        return position == 0 ? inflater.inflate(nothingSelectedLayout, parent, false)
                : adapter.getView(position - 1, null, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // the prompt is no choice in the drop-down
        return position == 0 ? new View(inflater.getContext()) : adapter.getDropDownView(position - 1, null, parent);
    }

    @Override
    public int getCount() {
        int count = adapter.getCount();
        // An empty wrapped adapter gives 0, not 1, so the prompt never shows on its own. With 3
        // wrapped rows the count is 4.
        return count == 0 ? 0 : count + 1;
    }

    @Override
    public Object getItem(int position) {
        // A null item at position 0 is what a spinner resting on the prompt reports as its
        // selected item.
        return position == 0 ? null : adapter.getItem(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position == 0 ? -1 : adapter.getItemId(position - 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position, the prompt included, reports the same single view type. This holds
        // because no view is recycled here: both view methods ignore convertView.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    @Override
    public boolean isEmpty() {
        // Follows the wrapped adapter, which agrees with getCount returning 0 when that adapter
        // has no rows.
        return adapter.isEmpty();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        adapter.unregisterDataSetObserver(observer);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Position 0 is disabled, so the prompt can't be picked from the list.
        return position != 0;
    }
}
