/*
 * A grid that builds one cell per icon item and places cells row by row across the column count.
 * Each cell is bound to its image, name and a shared click listener. The cell's tag carries the
 * item and its app id, which the listener passes to ParentControlDialog with the item's store
 * value. Clicks act only once init has set an activity. init adds cells without removing earlier
 * ones, so each call appends to the grid.
 */
package com.quarito.promo;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class PromoGridLayout extends GridLayout {

  public PromoGridLayout(Context context) {
    super(context);
  }

  public PromoGridLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public PromoGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Keeps the map key beside the item, so the click handler can pass it as the app id.
   */
  private static class IconItemTag {
    private final IconItem item;
    private final String appId;

    public IconItemTag(IconItem item, String appId) {
      this.item = item;
      this.appId = appId;
    }
  }

  /**
   * Without an order, cells follow HashMap key order, which is unspecified. With an order, that
   * array alone decides which cells appear. An id that is not a key of listItems, as after a newer
   * ordering, gets no cell, since bind reads the item's fields. A repeated id gives a repeated cell.
   */
  private List<IconItemTag> orderItems(HashMap<String, IconItem> listItems, @Nullable String[] order) {
    List<IconItemTag> orderedItems;
    if (order == null) {
      orderedItems = new ArrayList<IconItemTag>();
      for (String appId : listItems.keySet()) {
        orderedItems.add(new IconItemTag(listItems.get(appId), appId));
      }
    } else {
      orderedItems = new ArrayList<IconItemTag>();
      for (String appId : order) {
        if (listItems.get(appId) != null) {
          orderedItems.add(new IconItemTag(listItems.get(appId), appId));
        }
      }
    }
    return orderedItems;
  }

  /**
   * Null until init runs; the click listener ignores clicks while it is null.
   */
  @Nullable
  FragmentActivity activity;

  public void init(FragmentActivity activity, HashMap<String, IconItem> iconItems, @Nullable String[] iconOrderArray) {
    this.activity = activity;

    // A null map only logs and adds no cells.
    if (iconItems == null) {
      L.e("List items is null");
    } else {
      List<IconItemTag> items = orderItems(iconItems, iconOrderArray);
      for (int i = 0; i < items.size(); i++) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.icon_item, this, false);
        // Position i maps to row i / columns and column i % columns, so with 3 columns, i = 4
        // lands in row 1, column 1. Each column has weight 1 and centered content, so cells share
        // the width.
        GridLayout.Spec row = GridLayout.spec(i / getColumnCount());
        GridLayout.Spec col = GridLayout.spec(i % getColumnCount(), 1, GridLayout.CENTER, 1f);
        bind(view, items.get(i));
        view.setLayoutParams(new GridLayout.LayoutParams(row, col));
        addView(view);
      }
    }
  }

  private void bind(View view, IconItemTag item) {
    ImageView iconImage = view.findViewById(R.id.icon_image);
    TextView iconText = view.findViewById(R.id.icon_text);

    // The icon is decoded from the item's raw image bytes.
    BitmapDrawable image = new BitmapDrawable(getResources(), new ByteArrayInputStream(item.item.image));
    iconImage.setImageDrawable(image);
    iconText.setText(item.item.name);
    view.setTag(item);
    view.setOnClickListener(itemClickListener);
  }

  private final View.OnClickListener itemClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (activity != null) {
        final Object tag = v.getTag();
        if (tag instanceof IconItemTag) {
          IconItemTag item = (IconItemTag) tag;
          ParentControlDialog.confirmAndOpenURI(activity.getSupportFragmentManager(), item.item.store, item.appId, ClickSource.ICON);
        } else {
          // The listener is attached only in bind, which sets an IconItemTag first, so this branch
          // fires only if a tag is changed elsewhere.
          throw new IllegalStateException("Tag should be of IconItem class");
        }
      }
    }
  };
}
