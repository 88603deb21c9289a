/*
 * Holds the text, progress spinner, image and layout views of one news article row, so a
 * RecyclerView adapter can reach them without repeated lookups. The views are found once in
 * newInstance and returned by the getters.
 */
package com.pellevan.inmage.news;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.pellevan.inmage.MyTextView;
import com.pellevan.inmage.R;

public class NewsArticleItemViewHolder extends RecyclerView.ViewHolder {

    private MyTextView mTextView;
    private CircularProgressView mProgressBar;
    private ImageView mImageView;
    private RelativeLayout mLayout;

    /**
     * Use this rather than the constructor, which leaves every view field null. A missing id
     * yields null, and a view of another type makes the cast throw.
     */
    public static NewsArticleItemViewHolder newInstance(View parent) {
        NewsArticleItemViewHolder item = new NewsArticleItemViewHolder(parent);
        item.mTextView = (MyTextView) parent.findViewById(R.id.textView);
        item.mProgressBar = (CircularProgressView) parent.findViewById(R.id.progress_view);
        item.mImageView = (ImageView) parent.findViewById(R.id.image);
        item.mLayout = (RelativeLayout) parent.findViewById(R.id.article);
        return item;
    }

    public NewsArticleItemViewHolder(View itemView) {
        super(itemView);
    }

    public RelativeLayout getLayout() {
        return mLayout;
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
