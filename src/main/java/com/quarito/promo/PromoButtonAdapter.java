/*
 * Shows each button item as one page of the flipper that PromoButton fills: its image, decoded
 * from the item's bytes, and its label. getView reuses a recycled page when one is offered,
 * otherwise inflates promo_button_page, then binds the item at that position. Item ids are
 * positions.
 */
package com.quarito.promo;

import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.util.List;

/**
 * One flipper page for each button item: its image and its label.
 */
class PromoButtonAdapter extends BaseAdapter {

    /**
     * Kept as passed in, not copied, so getCount and getItem read the caller's list directly.
     */
    private final List<ButtonItem> items;

    PromoButtonAdapter(List<ButtonItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ButtonItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id names a slot in the list rather than a fixed
        // item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated with attachToRoot false because the flipper adds the returned view itself.
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.promo_button_page, parent, false);
        ButtonItem item = getItem(position);
        ImageView image = view.findViewById(R.id.promo_button_image);
        // The stored bytes are decoded again on every bind; nothing keeps the bitmap between
        // binds.
        image.setImageDrawable(new BitmapDrawable(view.getResources(), new ByteArrayInputStream(item.image)));
        ((TextView) view.findViewById(R.id.promo_button_label)).setText(item.label);
        return view;
    }
}
