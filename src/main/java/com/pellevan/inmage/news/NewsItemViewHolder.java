/*
 * Holds the text, progress spinner and image views of one news list row for a RecyclerView
 * adapter. They are found once in newInstance and then read through the getters; unlike the
 * article holder, it has no layout view.
 */
package com.pellevan.inmage.news;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.pellevan.inmage.MyTextView;
import com.pellevan.inmage.R;

public class NewsItemViewHolder extends RecyclerView.ViewHolder {

    private MyTextView mTextView;
    private CircularProgressView mProgressBar;
    private ImageView mImageView;

    /**
     * The plain constructor leaves all three fields null, so create holders through this method.
     */
    public static NewsItemViewHolder newInstance(View parent) {
        NewsItemViewHolder item = new NewsItemViewHolder(parent);
        item.mTextView = (MyTextView) parent.findViewById(R.id.textView);
        item.mProgressBar = (CircularProgressView) parent.findViewById(R.id.progress_view);
        item.mImageView = (ImageView) parent.findViewById(R.id.image);
        return item;
    }

    public NewsItemViewHolder(View itemView) {
        super(itemView);
    }

    public MyTextView getTextView() {
        return mTextView;
    }

    public ImageView getImageView() {
        return mImageView;
    }

    public CircularProgressView getProgressBar() {
        return mProgressBar;
    }
}
