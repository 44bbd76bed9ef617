/*
 * Shows the files listed by the FileManager singleton as a three-column grid of thumbnails loaded
 * with Glide. Each cell reads its file from FileManager at bind time; a tap opens the file in
 * another app through a FileProvider content URI, and a long press deletes the file from disk and
 * from FileManager's list, then removes the cell. Positions are read from the holder at event
 * time, so they stay right after earlier removals shift the grid.
 */
package com.raltania.magnifier;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.raltania.magnifier.utils.FileManager;
import com.raltania.magnifier.utils.GridSpacingItemDecoration;

import java.io.File;

public class GalleryActivity extends AppCompatActivity {

    private static final int SPAN_COUNT = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        RecyclerView rvGallery = (RecyclerView) findViewById(R.id.rv_gallery);
        rvGallery.setLayoutManager(new GridLayoutManager(this, SPAN_COUNT));
        rvGallery.addItemDecoration(new GridSpacingItemDecoration(SPAN_COUNT,
                (int) (4 * getResources().getDisplayMetrics().density), true));
        rvGallery.setAdapter(new GalleryAdapter());
    }

    private void openFile(int position) {
        String path = FileManager.getInstance().getPath(position);
        // The authority is the package name plus ".provider"; it must match a provider declared in
        // the manifest, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The type comes from the extension alone: .mp4 is sent as video, anything else as an
        // image.
        intent.setDataAndType(uri, path.endsWith(".mp4") ? "video/*" : "image/*");
        // Grants the receiving app read access to this one content URI.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    private class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.thumb_item, parent, false);
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is needed.
            final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(itemView) {
            };
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured at creation, because
                    // holders are reused and removals shift positions.
                    openFile(holder.getAdapterPosition());
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = holder.getAdapterPosition();
                    // The path is looked up before deleteFile, since removing the entry shifts
                    // every later position down by one.
                    new File(FileManager.getInstance().getPath(position)).delete();
                    FileManager.getInstance().deleteFile(position);
                    // Only the removed cell is animated out, and later cells' positions shift by
                    // one.
                    notifyItemRemoved(position);
                    return true;
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Glide.with(GalleryActivity.this)
                    .load(FileManager.getInstance().getUriForPosition(position))
                    .into((ImageView) holder.itemView);
        }

        @Override
        public int getItemCount() {
            // The count is read live from FileManager, so it must already be one less when
            // notifyItemRemoved runs, which the long-press handler ensures by deleting first.
            return FileManager.getInstance().getFilesCount();
        }
    }
}
