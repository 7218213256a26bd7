/*
 * Base list adapter over a raw, untyped List, which subclasses turn into rows through newView and
 * a ViewHolder. Mutators change the list under a private lock and then always call
 * notifyDataSetChanged, even when nothing changed. getView creates a view and its holder only when
 * no recycled view is offered. It stores the holder as the view's tag and binds the current item
 * on every call.
 */
package com.zeus.core.impl.debugtool;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class ObjectListAdapter extends BaseAdapter {

    protected Context context;
    private final Object lock = new Object();
    protected LayoutInflater inflater;
    /**
     * May be null, in which case the count is 0 and getItem returns null.
     */
    protected List items;

    public ObjectListAdapter(Context context) {
        this(context, null);
    }

    public ObjectListAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    public List getItems() {
        return items;
    }

    public void setItems(List items) {
        synchronized (lock) {
            this.items = items;
        }
        notifyDataSetChanged();
    }

    public void addItem(Object item) {
        synchronized (lock) {
            // A null list or null item is skipped silently, but observers are still notified.
            if (items != null && item != null) {
                items.add(item);
            }
        }
        notifyDataSetChanged();
    }

    public void insertItem(Object item, int pos) {
        synchronized (lock) {
            if (items != null && item != null) {
                // pos must be between 0 and the current size, or the list throws
                // IndexOutOfBoundsException.
                items.add(pos, item);
            }
        }
        notifyDataSetChanged();
    }

    public void removeItem(Object item) {
        synchronized (lock) {
            if (items != null && item != null) {
                items.remove(item);
            }
        }
        notifyDataSetChanged();
    }

    public abstract View newView(Context context, int position, ViewGroup parent);

    public abstract ViewHolder createHolder(int position, View convertView);

    public int getCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    public Object getItem(int position) {
        if (items != null) {
            return items.get(position);
        }
        return null;
    }

    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across inserts or removals.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = newView(context, position, parent);

            ViewHolder holder = createHolder(position, view);
            view.setTag(holder);
        } else {
            view = convertView;
        }

        // Recycled views reuse the holder stored in their tag, so createHolder runs once per
        // inflated row, not once per position.
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.bind(view, getItem(position));
        return view;
    }

    public abstract static class ViewHolder {

        public ViewHolder(View view) {
        }

        public abstract void bind(View view, Object item);
    }
}
