/*
 * Adapter over a list of drawable resource ids, showing each position as an ImageView inflated
 * from thumb_item with that resource set. The list is held by reference, so the caller's changes
 * to it appear once the views are fetched again.
 */
package com.raltania.magnifier.AppContent.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.raltania.magnifier.R;

import java.util.ArrayList;

public class StickerAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Integer> stickerList;

    public StickerAdapter(Context context, ArrayList<Integer> stickerList) {
        this.context = context;
        this.stickerList = stickerList;
    }

    @Override
    public int getCount() {
        return stickerList.size();
    }

    @Override
    public Object getItem(int position) {
        return stickerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot, not the item, when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call inflates a new view; the root of thumb_item must
        // be an ImageView or the cast fails.
        ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.thumb_item, parent, false);
        imageView.setImageResource(stickerList.get(position));
        return imageView;
    }
}
