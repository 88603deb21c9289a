/*
 * Shows share targets for a list of images and runs the chosen export. availableShare asks the
 * package manager which activities accept an image/jpeg send and maps the SHARE_ constants to
 * keyword ShareItems. onViewCreated uses that map and the file count to disable targets. A click
 * calls startShareFiles, which starts a SavingTask over mFilesList with the item's keyword; its
 * listener shows a progress overlay, then sends the first output file, logs the event with Answers
 * and pops the fragment. share(ArrayList) must be called before the view is created for the
 * multi-file checks to apply.
 */
package com.pellevan.inmage.album;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ShareEvent;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;
import com.pellevan.inmage.MyFragment;
import com.pellevan.inmage.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareFragment extends MyFragment {
  public static ShareFragment newInstance() {
    ShareFragment fragment = new ShareFragment();
    return fragment;
  }

  /**
   * Non-null while a SavingTask runs. onBackPressed reads it to block leaving, and
   * onProcessFinished clears it.
   */
  private AsyncTask<?, ?, ?> mSaveTask;
  /**
   * Keys into the map built by availableShare; each pair of click handlers passes one of these to
   * startShareFiles.
   */
  public final int SHARE_SAVE      = 0;
  public final int SHARE_BOARD     = 1;
  public final int SHARE_FACEBOOK  = 2;
  public final int SHARE_TWITTER   = 3;
  public final int SHARE_INSTAGRAM = 4;
  public final int SHARE_MAIL      = 5;
  public final int SHARE_OTHER     = 6;

  /**
   * Starts empty so onViewCreated can read its size even if share(ArrayList) was never called.
   */
  private ArrayList<String> mFilesList = new ArrayList<>();

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_share, container, false);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    ButterKnife.bind(this, view);
    Map<Integer, ShareItem> mapShare = availableShare();
    // Targets that take one image are disabled when more than one file is queued, and any target
    // missing from the map is disabled. Example: with two files queued, the SHARE_FACEBOOK,
    // SHARE_TWITTER and SHARE_INSTAGRAM views are all turned off whatever apps exist.
    if (mFilesList.size() > 1 || !mapShare.containsKey(SHARE_FACEBOOK)) {
      getView().findViewById(R.id.facebook).setEnabled(false);
      getView().findViewById(R.id.facebook_button).setEnabled(false);
    }
    if (mFilesList.size() > 1 || !mapShare.containsKey(SHARE_TWITTER)) {
      getView().findViewById(R.id.twitter).setEnabled(false);
      getView().findViewById(R.id.twitter_button).setEnabled(false);
    }
    // The board and email views both depend on a mail-capable app being found.
    if (!mapShare.containsKey(SHARE_MAIL)) {
      getView().findViewById(R.id.board).setEnabled(false);
      getView().findViewById(R.id.board_button).setEnabled(false);
      getView().findViewById(R.id.email).setEnabled(false);
      getView().findViewById(R.id.email_button).setEnabled(false);
    }
    if (mFilesList.size() > 1 || !mapShare.containsKey(SHARE_INSTAGRAM)) {
      getView().findViewById(R.id.instagram).setEnabled(false);
      getView().findViewById(R.id.instagram_button).setEnabled(false);
    }
  }

  @Override
  public boolean onBackPressed() {
    // Returning true consumes the back press, so the fragment cannot be left while files are still
    // being saved.
    if (mSaveTask != null)
      return true;
    return super.onBackPressed();
  }

  public void share(ArrayList<String> filesList) {
    // Keeps the caller's list itself, which later becomes the SavingTask argument.
    mFilesList = filesList;
  }

  @OnClick(R.id.share)
  void onClick() {
    //Nothing to do
  }

  @OnClick(R.id.back_view)
  void onClickBackView() {
    //Nothing to do
  }

  @OnClick(R.id.close)
  void onClickClose() {
    getActivity().getSupportFragmentManager().popBackStack();
  }

  @OnClick(R.id.save_button)
  void onClickSave() {
    startShareFiles(SHARE_SAVE);
  }
  @OnClick(R.id.save)
  void onClickSave2() {
    startShareFiles(SHARE_SAVE);
  }

  @OnClick(R.id.board_button)
  void onClickBoard() {
    startShareFiles(SHARE_BOARD);
  }
  @OnClick(R.id.board)
  void onClickBoard2() {
    startShareFiles(SHARE_BOARD);
  }

  @OnClick(R.id.facebook_button)
  void onClickFacebook() {
    startShareFiles(SHARE_FACEBOOK);
  }
  @OnClick(R.id.facebook)
  void onClickFacebook2() {
    startShareFiles(SHARE_FACEBOOK);
  }

  @OnClick(R.id.twitter_button)
  void onClickTwitter() {
    startShareFiles(SHARE_TWITTER);
  }
  @OnClick(R.id.twitter)
  void onClickTwitter2() {
    startShareFiles(SHARE_TWITTER);
  }

  @OnClick(R.id.instagram_button)
  void onClickInstagram() {
    startShareFiles(SHARE_INSTAGRAM);
  }
  @OnClick(R.id.instagram)
  void onClickInstagram2() {
    startShareFiles(SHARE_INSTAGRAM);
  }

  @OnClick(R.id.email_button)
  void onClickEmail() {
    startShareFiles(SHARE_MAIL);
  }
  @OnClick(R.id.email)
  void onClickEmail2() {
    startShareFiles(SHARE_MAIL);
  }

  @OnClick(R.id.other_button)
  void onClickOther() {
    startShareFiles(SHARE_OTHER);
  }
  @OnClick(R.id.other)
  void onClickOther2() {
    startShareFiles(SHARE_OTHER);
  }

  private class ShareItem {
    private String mName;

    ShareItem(String name) {
      mName = name;
    }

    String name() {
      return mName;
    }
  }

  /**
   * SHARE_OTHER, SHARE_SAVE and SHARE_BOARD are always present. The other slots are filled by
   * matching the lower-cased package names of activities that accept an image/jpeg send. In the
   * else-if chain the first matching test decides an activity's slot.
   */
  private Map<Integer, ShareItem> availableShare() {
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("image/jpeg");
    Map<Integer, ShareItem> mapShare = new HashMap<>();
    mapShare.put(SHARE_OTHER, new ShareItem("send"));
    mapShare.put(SHARE_SAVE, new ShareItem("save"));
    mapShare.put(SHARE_BOARD, new ShareItem("board"));
    List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(shareIntent, 0);
    if (!resInfo.isEmpty()) {
      for (ResolveInfo ri : resInfo) {
        Intent targetedShare = new Intent(Intent.ACTION_SEND);
        targetedShare.setType("image/jpeg");
        // A package containing android.gm sets the mail slot to gmail even over an earlier plain
        // mail match, while a plain mail match never replaces an entry already present. Example: a
        // package ending in .mail gives mail, and a later android.gm package replaces it with
        // gmail.
        if (ri.activityInfo.packageName.toLowerCase().contains("android.gm")) {
          mapShare.put(SHARE_MAIL, new ShareItem("gmail"));
        } else if (ri.activityInfo.packageName.toLowerCase().contains("mail") &&
            !mapShare.containsKey(SHARE_MAIL)) {
          mapShare.put(SHARE_MAIL, new ShareItem("mail"));
        } else if (ri.activityInfo.packageName.toLowerCase().contains("face")) {
          mapShare.put(SHARE_FACEBOOK, new ShareItem("face"));
        } else if (ri.activityInfo.packageName.toLowerCase().contains("twi") ||
            ri.activityInfo.name.toLowerCase().contains("twi")) {
          mapShare.put(SHARE_TWITTER, new ShareItem("twi"));
        } else if (ri.activityInfo.packageName.toLowerCase().contains("instagram")) {
          mapShare.put(SHARE_INSTAGRAM, new ShareItem("instagram"));
        }
      }
    }
    return mapShare;
  }

  private void startShareFiles(int export) {
    // Availability is worked out again on each click, so a target whose app can no longer be
    // resolved does nothing.
    Map<Integer, ShareItem> mapShareActive = availableShare();
    final ShareItem item = mapShareActive.get(export);
    if (item != null) {
      SavingTask.OnProcessListener listener = new SavingTask.OnProcessListener() {
        @Override
        public void onProcessStarted(int total) {
          // The task can finish after the view is destroyed, so each callback checks getView or
          // getActivity before touching the UI.
          if (getView() != null) {
            getView().findViewById(R.id.back_view).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
          }
        }

        @Override
        public void onProcessUpdated(int progress) {
          if (getView() != null) {
            ((CircleProgressBar) getView().findViewById(R.id.progressBar)).setProgress(progress);
          }
        }

        @Override
        public void onProcessFinished(String sharingService, ArrayList<String> outputFiles) {
          if (getView() != null) {
            getView().findViewById(R.id.back_view).setVisibility(View.GONE);
            getView().findViewById(R.id.progressBar).setVisibility(View.GONE);
          }
          if (getActivity() != null) {
            // Only the first output path is shared, even when several files were saved.
            share(sharingService, Uri.fromFile(new File(outputFiles.get(0))));
          }
          Answers.getInstance().logShare(new ShareEvent().putMethod(sharingService));
          // Clearing the task lets the back button work again.
          mSaveTask = null;
          try {
            if (getActivity() != null) {
              getActivity().getSupportFragmentManager().popBackStack();
            }
          } catch (Exception e) {

          }
        }
      };
      // The ShareItem keyword becomes the sharingService that comes back in onProcessFinished and
      // selects the branch in share.
      mSaveTask = new SavingTask(getContext(), item.name(), listener).execute(mFilesList);
    }
  }

  private void share(String sharingService, Uri i_cap) {
    Uri cap = i_cap;
    // From API 24 file URIs may not be passed to other apps. The URI is therefore converted to a
    // content URI through the FileProvider registered under the package name plus .fileprovider.
    if (android.os.Build.VERSION.SDK_INT >= 24) {
      cap = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", new File(cap.getPath()));
    }

    if (sharingService.equals("send")) {
      Intent sharingIntent = new Intent(Intent.ACTION_SEND);
      sharingIntent.setType("image/jpeg");
      sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Made by Hypocam");
      sharingIntent.putExtra(Intent.EXTRA_TEXT, "");
      sharingIntent.putExtra(Intent.EXTRA_STREAM, cap);
      getActivity().startActivity(Intent.createChooser(sharingIntent, "Share into"));
    } else if (sharingService.equals("board")) {
      Intent i = new Intent(Intent.ACTION_SEND);
      i.setType("message/rfc822");
      i.putExtra(Intent.EXTRA_EMAIL, new String[]{"board@studio.example"});
      i.putExtra(Intent.EXTRA_SUBJECT, "Hypocam Board");
      i.putExtra(Intent.EXTRA_TEXT, "Made by Hypocam");
      i.putExtra(Intent.EXTRA_STREAM, cap);
      try {
        getActivity().startActivity(Intent.createChooser(i, "Send mail..."));
      } catch (ActivityNotFoundException ex) {
      }
    } else {
      // Other keywords, including save, gmail and mail, build one targeted send for each activity
      // whose package name, or lower-cased class name, contains the keyword. Example: for save,
      // only apps with save in those names are offered. If none match, no chooser opens, but the
      // files stay written.
      final List<Intent> targetedShareIntents = new ArrayList<Intent>();
      Intent shareIntent = new Intent(Intent.ACTION_SEND);

      shareIntent.setType("image/jpeg");
      List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(shareIntent, 0);
      if (!resInfo.isEmpty()) {
        for (ResolveInfo resolveInfo : resInfo) {
          Intent targetedShare = new Intent(Intent.ACTION_SEND);
          targetedShare.setType("image/jpeg");
          if (resolveInfo.activityInfo.packageName.contains(sharingService) ||
              resolveInfo.activityInfo.name.toLowerCase().contains(sharingService)) {
            targetedShare.putExtra(Intent.EXTRA_TEXT, "#hypocam");
            targetedShare.putExtra(Intent.EXTRA_SUBJECT, "Made by Hypocam");
            targetedShare.putExtra(Intent.EXTRA_STREAM, cap);
            targetedShare.setPackage(resolveInfo.activityInfo.packageName);
            targetedShareIntents.add(targetedShare);
          }
        }
        if (targetedShareIntents.size() != 0) {
          // The first targeted intent becomes the chooser's main intent and is removed from the
          // list, so it is not offered a second time among the initial intents.
          Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Select app to share");
          chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
          getActivity().startActivity(chooserIntent);
        }
      }
    }
  }
}
