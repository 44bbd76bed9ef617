/*
 * Shows a list of apps as cards in a RecyclerView, each with the app's name, a logo loaded by
 * Glide and a background taken from a shared list in Globals by the same position. Each holder's
 * constructor sizes its card to a third of the screen width, styles the name and wires a click
 * that opens the app's URL with an ACTION_VIEW intent, showing a toast if no activity can handle
 * it.
 */
package com.raltania.magnifier.SplashExit.adapter;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.raltania.magnifier.R;
import com.raltania.magnifier.SplashExit.Global.Globals;
import com.raltania.magnifier.SplashExit.modal.AppList;

import java.util.ArrayList;

public class ExitApplistAdapter extends RecyclerView.Adapter<ExitApplistAdapter.AppListViewHolder>  {

    Context context;

    LayoutInflater inflater;

    ArrayList<AppList> appList = new ArrayList<>();
    /**
     * Holds only the view most recently inflated, since each onCreateViewHolder call overwrites
     * it.
     */
    View itemView;
    /**
     * Rewritten from the display metrics by every holder constructor and then read straight back
     * to size that holder's card.
     */
    private int width;


    public ExitApplistAdapter(Context context, ArrayList<AppList> appList)
    {
        this.context = context;
        this.appList = appList;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public AppListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        itemView = inflater.inflate(R.layout.exit_list_item, parent, false);
        AppListViewHolder holder = new AppListViewHolder(itemView);

        return holder;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(final AppListViewHolder holder, final int position) {
        holder.nameText.setText(appList.get(position).getAppName());

        // Globals.exitsplashbglist is indexed by the same position as appList, so it needs at
        // least as many entries as appList or get throws IndexOutOfBoundsException.
        holder.backgroundFrame.setBackgroundResource(Globals.exitsplashbglist.get(position));
        // Decoded as a bitmap and center-cropped, with the launcher icon shown until the image
        // arrives.
        Glide.with(context).asBitmap().load(appList.get(position).getAppImage()).apply(new RequestOptions().centerCrop().placeholder(R.mipmap.ic_launcher)).into(holder.logoImage);

    }


    @Override
    public int getItemCount() {

        return appList.size();
    }


    class AppListViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        FrameLayout cardFrame;
        LinearLayout cardLayout;
        FrameLayout backgroundFrame;
        ImageView logoImage;

        public AppListViewHolder(final View itemView) {
            super(itemView);
            width = context.getResources().getDisplayMetrics().widthPixels;
            cardFrame =(FrameLayout) itemView.findViewById(R.id.cv_main);
            // On a 1080 px wide screen, 1080/3 gives a 360 px wide card, while the height wraps
            // its content.
            cardFrame.setLayoutParams( new FrameLayout.LayoutParams(width/3,ViewGroup.LayoutParams.WRAP_CONTENT));
            backgroundFrame =(FrameLayout) itemView.findViewById(R.id.cv_main2);

            nameText = (TextView) itemView.findViewById(R.id.txtName);
            nameText.setTypeface(Globals.setFont(context));
            // A TextView must be selected for a marquee ellipsize to scroll.
            nameText.setSelected(true);
            logoImage = (ImageView) itemView.findViewById(R.id.imgLogo);
            cardLayout = (LinearLayout) itemView.findViewById(R.id.cvApp);
            cardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The position is read at click time through getAdapterPosition, because
                        // recycled holders are bound to different rows over time.
                        context.startActivity(
                                new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(appList.get(getAdapterPosition()).getAppUrl())));
                    } catch (ActivityNotFoundException anfe) {
                        Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }
}
