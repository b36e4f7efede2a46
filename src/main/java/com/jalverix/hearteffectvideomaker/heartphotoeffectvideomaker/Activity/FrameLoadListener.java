/*
 * Glide listener for each thumbnail in the title frame list. When a thumbnail is ready, it shows
 * the dim overlay and download icon on that row only if the row's frame, for any row but 0, has no
 * local copy in the title frames "titles/" folder. Both callbacks return false, so Glide still
 * places the image or handles the failure itself.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.MyApplication;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.FilePaths;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;

final class FrameLoadListener implements RequestListener<Drawable> {
    final StartTitleActivity.FrameAdapter.FrameViewHolder holder;
    final int position;
    final StartTitleActivity activity;

    FrameLoadListener(StartTitleActivity activity, int position, StartTitleActivity.FrameAdapter.FrameViewHolder holder) {
        this.activity = activity;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public final boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // Returning false leaves a failed thumbnail to Glide's own handling; the row indicators
        // keep their state from binding.
        return false;
    }

    // Shows the download overlay for frames that are not yet stored locally
    @Override
    public final boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        // Row 0 is the built-in frame and skips the file check, so it ends with both indicators
        // hidden.
        if (position > 0) {
            // The name keeps its leading slash from lastIndexOf("/"). The doubled separator after
            // "titles/" names the same file DownloadTask writes.
            String fileName = MyApplication.startImages.get(position).substring(MyApplication.startImages.get(position).lastIndexOf("/"));
            holder.downloadIcon.setVisibility(View.VISIBLE);
            File outputFile = new File(FilePaths.getTitleFramesDirectory(activity) + "titles/" + fileName);
            Log.e("sdsadshjds", " --- file name -> " + outputFile.getAbsolutePath());
            if (!outputFile.exists()) {
                holder.overlay.setVisibility(View.VISIBLE);
                holder.downloadIcon.setVisibility(View.VISIBLE);
                return false;
            }
        }
        // Reached when the frame file exists or for row 0, which undoes the icon shown above.
        holder.overlay.setVisibility(View.GONE);
        holder.downloadIcon.setVisibility(View.GONE);
        return false;
    }
}
