/*
 * Shows a news screen: a list of news entries fetched as a text file from NEWS_BASE_URL, an
 * article view that slides over the list, and a web board page. onResume downloads the index,
 * parses it into ListItem rows and installs a NewsAdapter; tapping a row either opens the store
 * page, hands a URL to another app, or downloads that entry's desc.txt and shows it through
 * NewsArticleAdapter. Network callbacks parse off the UI thread and hop back with runOnUiThread
 * before touching views. The field mItemList is shared state: every NewsAdapter constructor
 * overwrites it, and openNews and the "next article" row index into it. One scroll listener,
 * shared by both lists, slides the top and bottom bars out and back as the user scrolls.
 */
package com.pellevan.inmage.news;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpGet;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pellevan.inmage.MainActivity;
import com.pellevan.inmage.MyFragment;
import com.pellevan.inmage.MyTextView;
import com.pellevan.inmage.R;
import com.pellevan.inmage.RecyclerItemClickListener;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class NewsFragment extends MyFragment {
    /**
     * Root for every remote path here: the index file, each entry's folder thumbnail, its desc.txt
     * and its article images are all resolved against it.
     */
    private final String NEWS_BASE_URL = "http://www.news-host.example/ads/";

    /**
     * Index list of news entries; each row click goes to openNews with the row position.
     */
    @BindView(R.id.listView)
    RecyclerView mNewsListView;

    /**
     * Article view, stacked over the list; its visibility decides whether back and close act on an
     * open article.
     */
    @BindView(R.id.listView2)
    RecyclerView mNewsArticleView;

    @BindView(R.id.top_bar)
    View mTopBarView;

    @BindView(R.id.bottom_bar)
    View mBottomBarView;

    /**
     * Board page; it is checked before the article view in onBackPressed and onClickClose, so an
     * open board is closed first.
     */
    @BindView(R.id.webView)
    WebView mBoardWebView;

    /**
     * Index into mItemList of the article being shown; the "next article" row advances it and
     * wraps to 0 past the end.
     */
    private int mCurrentNewPos = 0;
    /**
     * Set only by the NewsAdapter constructor, so it always holds the list of the adapter most
     * recently built (empty after initUI or onPause, filled after readAllNews).
     */
    private List<ListItem> mItemList;

    public NewsFragment() {
    }

    public static NewsFragment newInstance() {
        NewsFragment fragment = new NewsFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Binding must run before initUI, which uses the injected views.
        ButterKnife.bind(this, view);

        initUI();
        Answers.getInstance().logContentView(new ContentViewEvent()
            .putContentName("ux_news"));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        // The index is fetched again on every resume because onPause replaces the list with an
        // empty adapter.
        readAllNews();
        super.onResume();
    }

    @Override
    public void onPause() {
        // closeNews runs even when no article is open; it fades the menu button back in and slides
        // the article view out, leaving the screen in list state.
        closeNews(); // reset
        ArrayList<ListItem> itemListTmp = new ArrayList<>();
        // Building this adapter also sets mItemList to the empty list, so stale positions cannot
        // be opened until readAllNews fills it again.
        NewsAdapter adapter = new NewsAdapter(itemListTmp);
        mNewsListView.setAdapter(adapter);
        super.onPause();
    }

    @Override
    public boolean onBackPressed() {
        // Back closes the innermost layer first: board, then article; only with both hidden is the
        // press passed to the parent, and true is returned whenever this fragment handled it.
        if (mBoardWebView.getVisibility() == View.VISIBLE) {
            closeBoard();
        } else if (mNewsArticleView.getVisibility() == View.VISIBLE) {
            closeNews();
        } else {
            return super.onBackPressed();
        }
        return true;
    }

    @OnClick(R.id.camera)
    void onClickCamera() {
        ((MainActivity)getActivity()).showCameraPage();
    }

    @OnClick(R.id.album)
    void onClickAlbum() {
        ((MainActivity)getActivity()).showAlbumPage();
    }

    @OnClick(R.id.menu)
    void onClickMenu() {
        ((MainActivity)getActivity()).openOrCloseMenu();
    }

    @OnClick(R.id.close)
    void onClickClose() {
        // The same close button serves both overlays; with neither visible, closeNews still runs
        // and just resets the list state.
        if (mBoardWebView.getVisibility() == View.VISIBLE) {
            closeBoard();
        } else {
            closeNews();
        }
    }

    @OnClick(R.id.board)
    void onClickBoard() {
        openBoard();
    }

    // BUILD LIST

    private void initUI()
    {
        // Starts with an empty adapter so the RecyclerView has a layout manager and adapter before
        // the asynchronous download arrives.
        ArrayList<ListItem> itemListTmp = new ArrayList<>();

        mNewsListView.setLayoutManager(new LinearLayoutManager(getContext()));
        NewsAdapter adapter = new NewsAdapter(itemListTmp);
        mNewsListView.setAdapter(adapter);
        // Fixed size is fine for the index list; the article view instead sets this to false
        // because its rows get computed heights.
        mNewsListView.setHasFixedSize(true);

        mNewsListView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(),
            new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                openNews(position);
            }
        }));

        // Both lists share this single listener object, so its scrolledDistance and
        // controlsVisible state carry over between them.
        mNewsListView.setOnScrollListener(mOnScrollListener);
        mNewsArticleView.setOnScrollListener(mOnScrollListener);
    }

    /**
     * Hides the bars when the user has scrolled more than HIDE_THRESHOLD pixels down while they
     * are visible, and shows them again after more than that many pixels up while hidden. Example:
     * visible bars, three scroll events of dy 8 give 8, 16, 24; on the next event 24 > 20 triggers
     * the hide and resets the distance to 0.
     */
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        private static final int HIDE_THRESHOLD = 20;
        private int scrolledDistance = 0;
        private boolean controlsVisible = true;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int firstVisibleItem = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            // Reaching the first item forces the top bar back, but only the top bar: the bottom
            // bar and list offsets are left where they are.
            if (firstVisibleItem == 0)
            {
                if (!controlsVisible)
                {
                    mTopBarView.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
                    controlsVisible = true;
                }
            }
            else
            {
                if (scrolledDistance > HIDE_THRESHOLD && controlsVisible) {
                    // The lists move up by the top bar's height along with it, so content fills
                    // the space the bar leaves; the bottom bar moves down by its own height.
                    mNewsListView.animate().translationY(-mTopBarView.getHeight()).setInterpolator(new AccelerateInterpolator(2));
                    mNewsArticleView.animate().translationY(-mTopBarView.getHeight()).setInterpolator(new AccelerateInterpolator(2));
                    mTopBarView.animate().translationY(-mTopBarView.getHeight()).setInterpolator(new AccelerateInterpolator(2));
                    mBottomBarView.animate().translationY(mBottomBarView.getHeight()).setInterpolator(new AccelerateInterpolator(2)).start();
                    controlsVisible = false;
                    scrolledDistance = 0;
                } else if (scrolledDistance < -HIDE_THRESHOLD && !controlsVisible) {
                    Log.d("", "Show top bar");
                    mNewsListView.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
                    mNewsArticleView.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
                    mTopBarView.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
                    mBottomBarView.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
                    controlsVisible = true;
                    scrolledDistance = 0;
                }
            }
            // Distance accumulates only in the direction that could change the state (down while
            // visible, up while hidden), so small moves the other way don't count against the
            // threshold.
            if ((controlsVisible && dy > 0) || (!controlsVisible && dy < 0)) {
                scrolledDistance += dy;
            }
        }
    };

    // GET NEWS LIST ---------------------------------------------------------

    private void readAllNews()
    {
        // Fetches and parses the index file; nothing happens when the download yields no result,
        // and on an error the stack trace is printed and the list stays as it was.
        final String url = NEWS_BASE_URL + "inmage_news.txt";

        AsyncHttpClient.getDefaultInstance().executeByteBufferList(new AsyncHttpGet(url),
                new AsyncHttpClient.DownloadCallback() {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse source, ByteBufferList result) {
                if (result != null) {
                    ByteBuffer inbody = result.getAll();
                    if (inbody != null) {
                        // Rewraps the combined buffer to get one flat byte array for UTF-8
                        // decoding; if decoding throws, text stays empty and no items are
                        // produced.
                        byte[] bytes = new ByteBufferList(inbody).getAllByteArray();
                        String text = "";
                        try {
                            text = new String(bytes, "UTF-8");
                        } catch (Exception encodingError) {
                        }

                        if (e != null) {
                            e.printStackTrace();
                        } else {
                            // Each line is "name=folder" or "name=folder;url"
                            String[] lines = text.split("\r\n");
                            final ArrayList<ListItem> itemListTmp = new ArrayList<>();

                            for (int i = 0; i < lines.length; i++) {
                                // A line must split into exactly two parts, so a name, folder or
                                // URL containing '=' makes the whole line be skipped. Example:
                                // "Spring=spring" gives name "Spring", folder "spring" and a null
                                // URL.
                                String[] vals = lines[i].split("=");

                                if (vals.length == 2) {
                                    ListItem item = new ListItem();
                                    item.mName = vals[0];
                                    if (vals[1].contains(";")) {
                                        String[] vals2 = vals[1].split(";");
                                        // "Promo=promo;target" gives folder "promo" and URL
                                        // "target"; more than one ';' drops the line.
                                        if (vals2.length == 2) {
                                            item.mFolder = vals2[0];
                                            item.mURL = vals2[1];
                                        } else {
                                            continue;
                                        }
                                    } else {
                                        item.mFolder = vals[1];
                                    }

                                    itemListTmp.add(item);
                                }
                            }

                            // A detached fragment has no activity, and the parsed list is then
                            // dropped.
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Building the adapter here also replaces mItemList with
                                        // the new entries, which openNews later indexes by row
                                        // position.
                                        NewsAdapter adapter = new NewsAdapter(itemListTmp);
                                        mNewsListView.setAdapter(adapter);

                                        // The problem notice is only hidden, never shown again
                                        // here, so it stays gone once any entry has loaded.
                                        if (itemListTmp.size() > 0 && getView() != null) {
                                            getView().findViewById(R.id.textProblem).setVisibility(View.GONE);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Adapter for the index rows; it shows each entry's name and a thumbnail with a circular
     * progress indicator while the image downloads.
     */
    public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private DisplayImageOptions options;

        public NewsAdapter(List<ListItem> itemList) {
            mItemList = itemList;
            // Images are cached in memory and on disk, so rebinding a row reuses the downloaded
            // thumbnail.
            options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.news_list_item, parent, false);
            // Rows use news_list_item and are wrapped by NewsItemViewHolder, whose getters this
            // adapter reads.
            return NewsItemViewHolder.newInstance(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // The holder is final so the image callbacks below can reach its progress bar after
            // the bind returns.
            final NewsItemViewHolder holder = (NewsItemViewHolder) viewHolder;
            ListItem listItem = mItemList.get(position);

            if (listItem != null) {
                holder.getTextView().setText(listItem.mName);
                holder.getTextView().setLetterSpacing(4.0f);
                // Every entry's thumbnail is the fixed name image.jpg inside its folder, e.g.
                // folder "spring" gives NEWS_BASE_URL + "spring/image.jpg".
                String thumb_url = NEWS_BASE_URL + listItem.mFolder + "/image.jpg";
                ImageLoader.getInstance().displayImage(thumb_url, holder.getImageView(), options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        holder.getProgressBar().setProgress(0);
                        holder.getProgressBar().setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        holder.getProgressBar().setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        holder.getProgressBar().setVisibility(View.GONE);
                    }
                }, new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                        // Converts bytes read to a percent, e.g. 300 of 1200 bytes gives
                        // round(25.0) = 25.
                        holder.getProgressBar().setProgress(Math.round(100.0f * current / total));
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Reads the fragment-level mItemList rather than a list of its own, so a null list
            // counts as zero rows.
            return mItemList == null ? 0 : mItemList.size();
        }
    }

    /**
     * Holds the views of one row for ListAdapter; it is stored as the row's tag so a recycled row
     * skips the findViewById lookups.
     */
    static class ViewHolder {
        ImageView imageView;
        MyTextView textView;
        CircularProgressView progressBar;
    }

    /**
     * One index entry: display name, folder under NEWS_BASE_URL, and an optional external URL
     * (null when the line had no ';' part).
     */
    private class ListItem {
        public String mName;
        public String mFolder;
        public String mURL;
    }

    /**
     * ArrayAdapter-based row adapter with the same row layout and image loading as NewsAdapter;
     * only its three-argument constructor builds the image options.
     */
    private class ListAdapter extends ArrayAdapter<ListItem> {
        private DisplayImageOptions options;

        public ListAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        public ListAdapter(Context context, int resource, List<ListItem> items) {
            super(context, resource, items);
            options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder holder;

            // A null convertView means no row to reuse, so a new row is inflated and its holder
            // attached as the tag; otherwise the stored holder is read back.
            if (v == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                v = inflater.inflate(R.layout.news_list_item, parent, false);
                assert v != null;
                holder = new ViewHolder();
                holder.imageView = (ImageView) v.findViewById(R.id.image);
                holder.textView = (MyTextView) v.findViewById(R.id.textView);
                holder.progressBar = (CircularProgressView) v.findViewById(R.id.progress_view);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            ListItem listItem = getItem(position);
            if (listItem != null) {
                holder.textView.setText(listItem.mName);
                holder.textView.setLetterSpacing(4.0f);
                String thumb_url = NEWS_BASE_URL + listItem.mFolder + "/image.jpg";
                // A final copy is needed because the anonymous listeners below can only capture
                // final locals.
                final ViewHolder holderCopy = holder;
                ImageLoader.getInstance().displayImage(thumb_url, holder.imageView, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        holderCopy.progressBar.setProgress(0);
                        holderCopy.progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        holderCopy.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        holderCopy.progressBar.setVisibility(View.GONE);
                    }
                }, new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                        holderCopy.progressBar.setProgress(Math.round(100.0f * current / total));
                    }
                });
            }

            return v;
        }
    }

    // ANIMATION
    private void crossFadeAnimation(final View fadeInTarget, final View fadeOutTarget, long durationMillis) {
        // Runs both fades in one set so they share the same duration and start together.
        AnimatorSet mAnimationSet = new AnimatorSet();

        ObjectAnimator out = ObjectAnimator.ofFloat(fadeOutTarget, View.ALPHA, 1f, 0f);
        // The faded-out view is set to GONE only when the fade ends, so it stays visible while its
        // alpha drops.
        out.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                fadeOutTarget.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        out.setInterpolator(new LinearInterpolator());

        ObjectAnimator in = ObjectAnimator.ofFloat(fadeInTarget, View.ALPHA, 0f, 1f);
        // The faded-in view becomes VISIBLE as its fade starts, so it appears at alpha 0 and
        // brightens.
        in.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                fadeInTarget.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        in.setInterpolator(new LinearInterpolator());

        mAnimationSet.setDuration(durationMillis);
        mAnimationSet.playTogether(out, in);
        mAnimationSet.start();
    }

    // OPEN NEWS

    private void openNews(int pos) {
        // Logs which entry was tapped, then picks one of three actions: a folder ending in
        // "_store" opens the store page, a non-empty URL goes to an external app, and anything
        // else opens the article in place.
        Answers.getInstance().logCustom(new CustomEvent("News")
            .putCustomAttribute("Item", mItemList.get(pos).mName));
        if (mItemList.get(pos).mFolder.endsWith("_store")) {
            ((MainActivity) getContext()).showStorePage();
        }
        else if (mItemList.get(pos).mURL != null && !mItemList.get(pos).mURL.isEmpty()) {
            // Try to open URL from any apps
            try {
                // Any failure to start the view intent, for example when no app handles the URI,
                // is only printed.
                startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(mItemList.get(pos).mURL)));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        else {
            // Swaps the menu button for the close button over 500 ms.
            crossFadeAnimation(getView().findViewById(R.id.close), getView().findViewById(R.id.menu), 500);

            // Show article
            mNewsArticleView.setVisibility(View.VISIBLE);
            // The list is hidden only after the slide-in ends, so it stays behind the article
            // while the article animates over it.
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.news_slide_in);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hide list
                    mNewsListView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mNewsArticleView.startAnimation(anim);

            // Load news content
            readNews(mItemList.get(pos).mFolder);
            // Remembered so the "next article" row can continue from this entry.
            mCurrentNewPos = pos;

            // Reset toolbar
            mNewsListView.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
            // Bars and both lists return to offset 0 so an article always opens with the bars
            // showing; only the last animator is started explicitly.
            mNewsArticleView.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
            mTopBarView.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
            mBottomBarView.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
        }
    }

    private void closeNews() {
        // Reverses openNews: close fades out, menu fades in, and the list is made visible before
        // the article slides away.
        crossFadeAnimation(getView().findViewById(R.id.menu), getView().findViewById(R.id.close), 500);

        // Show list
        mNewsListView.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.news_slide_out);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After the slide-out the article view is hidden and given an empty adapter, so a
                // later open starts blank until its download arrives.
                mNewsArticleView.setVisibility(View.GONE);

                ArrayList<ArticleItem> itemListTmp = new ArrayList<>();
                NewsArticleAdapter adapter = new NewsArticleAdapter(itemListTmp, "");
                mNewsArticleView.setAdapter(adapter);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mNewsArticleView.startAnimation(anim);

        // Reset toolbar
        mNewsListView.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
        mNewsArticleView.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
        mTopBarView.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
        mBottomBarView.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
    }

    // READ NEWS ARTICLE (CONTENT) -------------------------------------------------

    private class ArticleItem {
        /**
         * Kind of row; decides styling and how mHeight is computed in NewsArticleAdapter.
         */
        public ItemType mType;
        /**
         * Text for text rows, or the image path relative to the article folder for image rows.
         */
        public String   mValue;
        public String   mURL;
        /**
         * Width-to-height ratio of an image row; 0 means no ratio was given and the row wraps its
         * content.
         */
        public float    mRatio;
        /**
         * Row height in pixels; 0 means not yet measured, so text rows measure once on first bind
         * and keep the value.
         */
        public int      mHeight;

        ArticleItem() {
        }

        ArticleItem(ItemType type, String text) {
            mType = type;
            mValue = text;
        }
    }

    enum ItemType {
        Item_Title,
        Item_Text,
        Item_Text2,
        Item_Text3,
        Item_Image,
        Item_Next
    }

    private void readNews(final String folder)
    {
        // Each article is a desc.txt in its folder; images named in it are later resolved against
        // the same folder.
        final String url = NEWS_BASE_URL + folder + "/desc.txt";

        AsyncHttpClient.getDefaultInstance().executeByteBufferList(new AsyncHttpGet(url),
                new AsyncHttpClient.DownloadCallback() {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse source, ByteBufferList result) {
                if (result != null) {
                    ByteBuffer inbody = result.getAll();
                    if (inbody != null) {
                        byte[] bytes = new ByteBufferList(inbody).getAllByteArray();
                        String text = "";
                        try {
                            text = new String(bytes, "UTF-8");
                        } catch (Exception encodingError) {
                        }
                        // Ignore first utf-8 char
                        text = text.substring(Math.min(1, text.length()));

                        if (e != null) {
                            e.printStackTrace();
                        } else {
                            String[] lines = text.split("\r\n");
                            final ArrayList<ArticleItem> itemListTmp = new ArrayList<>();

                            for (int i = 0; i < lines.length; i++) {
                                // Each line is "Key=value"; a key outside Title, Text, Text2,
                                // Text3 and Image drops the line, and a key with no '=' part keeps
                                // an empty value.
                                String[] vals = lines[i].split("=");

                                if (vals.length >= 1) {
                                    ArticleItem item = new ArticleItem();
                                    if (vals[0].equalsIgnoreCase("Title")) {
                                        item.mType = ItemType.Item_Title;
                                    } else if (vals[0].equalsIgnoreCase("Text")) {
                                        item.mType = ItemType.Item_Text;
                                    } else if (vals[0].equalsIgnoreCase("Text2")) {
                                        item.mType = ItemType.Item_Text2;
                                    } else if (vals[0].equalsIgnoreCase("Text3")) {
                                        item.mType = ItemType.Item_Text3;
                                    } else if (vals[0].equalsIgnoreCase("Image")) {
                                        item.mType = ItemType.Item_Image;
                                    } else {
                                        continue;
                                    }
                                    // "Image=pic.jpg;target" stores path "pic.jpg" and URL
                                    // "target", leaving the ratio at 0; a different count of ';'
                                    // parts drops the line.
                                    if (item.mType == ItemType.Item_Image && vals.length == 2 && vals[1].contains(";")) {
                                        String[] vals2 = vals[1].split(";");
                                        if (vals2.length != 2) {
                                            continue;
                                        }
                                        item.mValue = vals2[0];
                                        item.mURL = vals2[1];
                                    } else if (item.mType == ItemType.Item_Image && vals.length == 2) {
                                        // "Image=1.5:pic.jpg" stores ratio 1.5 and path "pic.jpg";
                                        // a value without exactly one ':' or with a non-numeric
                                        // ratio drops the line.
                                        String[] vals2 = vals[1].split(":");
                                        if (vals2.length != 2) {
                                            continue;
                                        }
                                        try {
                                            item.mRatio = Float.parseFloat(vals2[0]);
                                        } catch (NumberFormatException ratioError) {
                                            continue;
                                        }
                                        item.mValue = vals2[1];
                                    } else if (vals.length == 2) {
                                        item.mValue = vals[1];
                                    } else {
                                        item.mValue = new String();
                                    }

                                    itemListTmp.add(item);
                                }
                            }

                            // As in readAllNews, a detached fragment drops the parsed article.
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mNewsArticleView.setLayoutManager(new LinearLayoutManager(getContext()));
                                        // Images are looked up under NEWS_BASE_URL + folder + "/",
                                        // e.g. "pic.jpg" in folder "spring" becomes NEWS_BASE_URL
                                        // + "spring/pic.jpg".
                                        NewsArticleAdapter adapter = new NewsArticleAdapter(itemListTmp, NEWS_BASE_URL + folder + "/");
                                        mNewsArticleView.setAdapter(adapter);

                                        // The "next article" row is appended to the same list the
                                        // adapter holds, so it becomes its last row.
                                        itemListTmp.add(new ArticleItem(ItemType.Item_Next, "NEXT ARTICLE"));

                                        // With the "next article" row just added the size is at
                                        // least one, so the notice is hidden whenever an article
                                        // loads while the view exists.
                                        if (itemListTmp.size() > 0 && getView() != null) {
                                            getView().findViewById(R.id.textProblem).setVisibility(View.GONE);
                                        }
                                        mNewsArticleView.setVisibility(View.VISIBLE);
                                        // Rows get computed heights per item, so the view may not
                                        // assume a fixed size.
                                        mNewsArticleView.setHasFixedSize(false);
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows one parsed article as rows of title, text, image or a "next article" button, giving
     * each row an explicit height computed from its content.
     */
    public class NewsArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<ArticleItem> mArticleList;
        private String            mBaseFolder;
        private DisplayImageOptions options;
        /**
         * Line spacing multiplier and extra used when measuring text heights, so the measured
         * height matches these layout settings.
         */
        private float             mSpacingMult = 1.5f;
        private float             mSpacingAdd = 0.0f;

        public NewsArticleAdapter(List<ArticleItem> itemList, String baseFolder) {
            mArticleList = itemList;
            mBaseFolder = baseFolder;
            options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.news_article_item, parent, false);
            return NewsArticleItemViewHolder.newInstance(view);
        }

        /**
         * Measures how tall the text would be when wrapped at the index list's current width,
         * using the text view's paint, size and typeface, and returns that height in pixels.
         */
        private int getTextHeight(CharSequence source, TextView textView)
        {
            // Create a TextPaint with the desired text size, typeface, etc.
            TextPaint textPaint = new TextPaint(textView.getPaint());
            textPaint.setTextSize(textView.getTextSize());
            textPaint.setTypeface(textView.getTypeface());

            // Create a StaticLayout with the desired text width
            StaticLayout staticLayout = new StaticLayout(source, textPaint, mNewsListView.getWidth(),
                Layout.Alignment.ALIGN_NORMAL, mSpacingMult, mSpacingAdd, true /* include padding */);

            return staticLayout.getHeight();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            final NewsArticleItemViewHolder holder = (NewsArticleItemViewHolder) viewHolder;
            ArticleItem listItem = mArticleList.get(position);

            if (listItem != null) {
                // Rows are recycled across item types, so every bind first hides all parts and
                // restores white background and black text before styling for its own type.
                holder.getTextView().setVisibility(View.GONE);
                holder.getImageView().setVisibility(View.GONE);
                holder.getProgressBar().setVisibility(View.GONE);
                holder.getLayout().setBackgroundColor(Color.WHITE);
                holder.getTextView().setTextColor(Color.BLACK);

                if (listItem.mType == ItemType.Item_Title) {
                    holder.getTextView().setVisibility(View.VISIBLE);
                    holder.getTextView().setText(listItem.mValue);
                    holder.getTextView().setGravity(Gravity.CENTER);
                    holder.getTextView().setBold(true);
                    holder.getTextView().setLetterSpacing(4.0f);
                    holder.getTextView().setTextSize(16.0f);
                    // Compute height allocated for text label
                    if (listItem.mHeight == 0) {
                        // Titles get six times their measured text height, leaving extra room
                        // around the heading; the value is cached in mHeight.
                        listItem.mHeight = getTextHeight(listItem.mValue, holder.getTextView()) * 6;
                    }
                } else if (listItem.mType == ItemType.Item_Text || listItem.mType == ItemType.Item_Text2) {
                    holder.getTextView().setVisibility(View.VISIBLE);
                    holder.getTextView().setText(listItem.mValue);
                    holder.getTextView().setGravity(Gravity.LEFT);
                    holder.getTextView().setBold(false);
                    holder.getTextView().setLetterSpacing(0.0f);
                    holder.getTextView().setTextSize(14.0f);
                    // Compute height allocated for text label
                    if (listItem.mValue != null) {
                        if (listItem.mHeight == 0) {
                            listItem.mHeight = getTextHeight(listItem.mValue, holder.getTextView());
                        }
                    }
                    else {
                        // A null text gets a fixed 16-pixel height, set again on each bind.
                        listItem.mHeight = 16;
                    }
                } else if (listItem.mType == ItemType.Item_Text3) {
                    holder.getTextView().setVisibility(View.VISIBLE);
                    holder.getTextView().setText(listItem.mValue);
                    holder.getTextView().setGravity(Gravity.CENTER);
                    holder.getTextView().setBold(false);
                    holder.getTextView().setLetterSpacing(0.0f);
                    holder.getTextView().setTextSize(14.0f);
                    // Compute height allocated for text label
                    if (listItem.mHeight == 0) {
                        listItem.mHeight = getTextHeight(listItem.mValue, holder.getTextView());
                    }
                } else if (listItem.mType == ItemType.Item_Next) {
                    holder.getTextView().setVisibility(View.VISIBLE);
                    holder.getTextView().setText(listItem.mValue);
                    holder.getTextView().setGravity(Gravity.CENTER);
                    holder.getTextView().setBold(true);
                    holder.getTextView().setLetterSpacing(3.0f);
                    holder.getTextView().setTextSize(14.0f);
                    holder.getLayout().setBackgroundColor(Color.BLACK);
                    holder.getTextView().setTextColor(Color.WHITE);
                    holder.getLayout().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d("hypocam","CLICK");
                            // Advances to the next index entry and wraps, e.g. with 3 entries
                            // position 2 becomes 3 and then 0, then loads that entry into this
                            // same view.
                            mCurrentNewPos++;
                            if (mCurrentNewPos >= mItemList.size()) {
                                mCurrentNewPos = 0;
                            }
                            readNews(mItemList.get(mCurrentNewPos).mFolder);
                        }
                    });
                    // Compute height allocated for text label
                    if (listItem.mHeight == 0) {
                        // The button row is 96 dp high, e.g. 288 px at 480 dpi.
                        listItem.mHeight = (int)convertDpToPixel(96.0f);
                    }
                } else if (listItem.mType == ItemType.Item_Image) {
                    holder.getImageView().setVisibility(View.VISIBLE);
                    String thumb_url = mBaseFolder + listItem.mValue;
                    ImageLoader.getInstance().displayImage(thumb_url, holder.getImageView(), options, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            holder.getProgressBar().setProgress(0);
                            holder.getProgressBar().setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            holder.getProgressBar().setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            holder.getProgressBar().setVisibility(View.GONE);
                        }
                    }, new ImageLoadingProgressListener() {
                        @Override
                        public void onProgressUpdate(String imageUri, View view, int current, int total) {
                            holder.getProgressBar().setProgress(Math.round(100.0f * current / total));
                        }
                    });

                    // Compute height allocated for image
                    listItem.mHeight = listItem.mRatio > 0 ? (int) (mNewsArticleView.getWidth() / listItem.mRatio) + 16
                            : RecyclerView.LayoutParams.WRAP_CONTENT;
                }

                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.getLayout().getLayoutParams();
                // Every row gets the article view's width and the height chosen above, so the row
                // height follows mHeight rather than the layout file.
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(mNewsArticleView.getWidth(), listItem.mHeight);
                holder.getLayout().setLayoutParams(params);
            }
        }

        @Override
        public int getItemCount() {
            // A null article list counts as zero rows.
            return mArticleList == null ? 0 : mArticleList.size();
        }
    }

    /**
     * Converts dp to pixels using the system display metrics, scaling by densityDpi / 160 and
     * rounding to a whole pixel, e.g. 96 dp at 320 dpi gives 192.
     */
    public static float convertDpToPixel(float dp){
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return Math.round(px);
    }

    private void openBoard() {
        // Uses the same close-button swap and slide-in as an article, with the board page as the
        // layer that covers the list.
        crossFadeAnimation(getView().findViewById(R.id.close), getView().findViewById(R.id.menu), 500);

        // Show board
        mBoardWebView.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.news_slide_in);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hide list
                mNewsListView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mBoardWebView.startAnimation(anim);

        // Load Board from instagram
        mBoardWebView.getSettings().setJavaScriptEnabled(true);
        mBoardWebView.loadUrl("https://www.instagram.com/sample.board/");
    }

    private void closeBoard() {
        // Mirrors openBoard: menu fades back in, the list is shown first, and the board is hidden
        // only after it has slid out.
        crossFadeAnimation(getView().findViewById(R.id.menu), getView().findViewById(R.id.close), 500);

        // Show list
        mNewsListView.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.news_slide_out);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hide board
                mBoardWebView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mBoardWebView.startAnimation(anim);
    }
}
