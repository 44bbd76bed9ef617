package com.raltania.magnifier.AppContent.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.raltania.magnifier.AppContent.Models.FrameModel;
import com.raltania.magnifier.R;

import java.util.ArrayList;

public class EffectAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<FrameModel> effectModels;
    private int selectedItem;

    public EffectAdapter(Context context, ArrayList<FrameModel> effectModels) {
        this.context = context;
        this.effectModels = effectModels;
    }

    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }

    @Override
    public int getCount() {
        return effectModels.size();
    }

    @Override
    public Object getItem(int position) {
        return effectModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.thumb_item, parent, false);
        imageView.setImageResource(effectModels.get(position).getThumbnail());
        imageView.setBackgroundColor(position == selectedItem
                ? context.getResources().getColor(R.color.selecter_color) : Color.TRANSPARENT);
        return imageView;
    }
}
