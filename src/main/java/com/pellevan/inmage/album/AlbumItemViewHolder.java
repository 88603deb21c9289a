/*
 * Holds the views of one album list item for a RecyclerView adapter. newInstance looks up the
 * text, progress indicator, image, container, selection and flag views once, so later binding
 * reuses them without calling findViewById again. Create holders through newInstance, because the
 * plain constructor leaves every field null.
 */
package com.pellevan.inmage.album;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.pellevan.inmage.MyTextView;
import com.pellevan.inmage.R;

public class AlbumItemViewHolder extends RecyclerView.ViewHolder {

    private MyTextView mTextView;
    private CircularProgressView mProgressBar;
    private ImageView mImageView;
    private FrameLayout mContainer;
    private View mSelect;
    private View mFlag;

    public AlbumItemViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The casts throw ClassCastException if the layout uses other view types, and a missing id
     * leaves that field null.
     */
    static public AlbumItemViewHolder newInstance(View itemView) {
        AlbumItemViewHolder holder = new AlbumItemViewHolder(itemView);
        holder.mTextView = (MyTextView) itemView.findViewById(R.id.textView);
        holder.mProgressBar = (CircularProgressView) itemView.findViewById(R.id.progress_view);
        holder.mImageView = (ImageView) itemView.findViewById(R.id.image);
        holder.mContainer = (FrameLayout)itemView.findViewById(R.id.item);
        holder.mSelect = itemView.findViewById(R.id.select);
        holder.mFlag = itemView.findViewById(R.id.flag);
        return holder;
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

    public FrameLayout getContainer() {
        return mContainer;
    }

    public View getSelect() { return mSelect; }

    public View getFlag() { return mFlag; }

};
