/*
 * Reuses StickerAdapter to show each FrameModel's thumbnail resource, then paints the row at
 * selectedItem with the selection colour and every other row transparent.
 */
package com.raltania.magnifier.AppContent.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.raltania.magnifier.AppContent.Models.FrameModel;
import com.raltania.magnifier.R;

import java.util.ArrayList;

/** The effects' thumbnails, the chosen one marked. */
public class EffectAdapter extends StickerAdapter {

    /**
     * Starts at 0, so the first thumbnail is marked until setSelectedItem is called; setting it
     * does not redraw, so the mark moves only when the views are fetched again.
     */
    private int selectedItem;

    public EffectAdapter(Context context, ArrayList<FrameModel> effectModels) {
        super(context, thumbnails(effectModels));
    }

    /**
     * Static because it runs before super(); only the thumbnail ids are copied, so later changes
     * to effectModels do not reach the adapter.
     */
    private static ArrayList<Integer> thumbnails(ArrayList<FrameModel> effectModels) {
        ArrayList<Integer> thumbnails = new ArrayList<>();
        for (FrameModel effectModel : effectModels) {
            thumbnails.add(effectModel.getThumbnail());
        }
        return thumbnails;
    }

    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // An index outside the list, such as -1, leaves every row transparent.
        view.setBackgroundColor(position == selectedItem
                ? parent.getResources().getColor(R.color.selecter_color) : Color.TRANSPARENT);
        return view;
    }
}
