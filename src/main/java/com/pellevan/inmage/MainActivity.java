/*
 * Hosts a single-container screen whose pages are fragments swapped into R.id.container from a
 * side drawer. onCreate sets up crash reporting, forces two filter states on, goes fullscreen and,
 * on a fresh start only, shows the camera page and runs the update check. It then wires the menu,
 * configures the shared ImageLoader, registers on the event bus and counts the launch for the
 * rating prompt. Back presses and key events go first to the current fragment as a MyFragment.
 * checkUpdate fetches a key=value text at most every two days and asks once per announced name,
 * and native static methods expose the image pipeline.
 */
package com.pellevan.inmage;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpGet;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.squareup.otto.Subscribe;
import com.pellevan.inmage.album.AlbumFragment;
import com.pellevan.inmage.camera.CameraFragment;
import com.pellevan.inmage.edit.EditFragment;
import com.pellevan.inmage.news.NewsFragment;
import com.pellevan.inmage.settings.CreditsFragment;
import com.pellevan.inmage.settings.SettingsFragment;
import com.pellevan.inmage.store.StoreFragment;

import io.fabric.sdk.android.Fabric;

import java.nio.ByteBuffer;

public class MainActivity extends AppCompatActivity {
    // Used to load the 'hypocam-library' library on application startup.
    static {
        // Runs when the class loads, before any native method below can be called; if the library
        // cannot be loaded, class loading fails with UnsatisfiedLinkError.
        System.loadLibrary("hypocam-library");
    }

    static final String TAG = "MainActivity";

    private final String NEWS_BASE_URL = "http://www.photo-app.example/ads/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());

        // Set to true on every creation, so any earlier off state for these two filters is
        // overridden.
        SettingsHelper.setFilterState("inmage_df", this, true);
        SettingsHelper.setFilterState("inmage_ct", this, true);

        requestWindowFeature(Window.FEATURE_NO_TITLE); // hide the title ; MUST be before setting content
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);
        // After recreation the fragment manager restores the container page itself, so the camera
        // page and the update check run only on a fresh start.
        if (savedInstanceState == null) {
            showCameraPage();
            checkUpdate();
        }

        // Runs on every creation, because click listeners are not restored with the saved state.
        initMenu();

        // Create global configuration and initialize ImageLoader with this configuration
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024) // 50 Mb
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);

        // Paired with the unregister in onDestroy; from here on, String events posted to the bus
        // reach onAsyncTaskResult.
        MyBus.getInstance().register(this);

        AppRater.app_launched(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super so that no bus event is delivered to a destroyed activity.
        MyBus.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        MyFragment fragment = (MyFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        // A true from the fragment consumes the press; false falls back to default handling, which
        // pops the back stack or finishes.
        if (fragment.onBackPressed() == false) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        MyFragment fragment = (MyFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        // Same contract as back presses: the fragment sees every key event first and returns true
        // to swallow it.
        if (fragment.onDispatchKeyEvent(event) == false) {
            return super.dispatchKeyEvent(event);
        }
        return true;
    }

    public void initMenu() {
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // One listener serves all five items; any id other than the first four, in practice
        // menu_settings, falls to the settings branch.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.menu_camera) {
                    showCameraPage();
                } else if (id == R.id.menu_album) {
                    showAlbumPage();
                } else if (id == R.id.menu_news) {
                    showNewsPage();
                } else if (id == R.id.menu_store) {
                    showStorePage();
                } else {
                    showSettingsPage();
                }
                // The drawer closes after every choice, including re-picking the current page.
                drawer.closeDrawer(GravityCompat.START);
            }
        };
        for (int id : new int[]{R.id.menu_camera, R.id.menu_album, R.id.menu_news, R.id.menu_store, R.id.menu_settings}) {
            findViewById(id).setOnClickListener(listener);
        }
    }

    public void openOrCloseMenu() {
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            drawer.openDrawer(GravityCompat.START);
        }
    }

    /**
     * Throttled by the stored "last_check" time: with a last check at T, the next fetch is allowed
     * at T + 172,800,000 ms.
     */
    void checkUpdate() {
        long last_check = SettingsHelper.getLongValue(this, "last_check");
        long millisecondsToWait = 2 * 24 * 60 * 60 * 1000l;

        if (System.currentTimeMillis() >= last_check + millisecondsToWait) {
            // Stored before the request is sent, so a failed download still waits the full two
            // days.
            SettingsHelper.setLongValue(this, "last_check", System.currentTimeMillis());

            String url = NEWS_BASE_URL + "hypocam_update.txt";
            AsyncHttpClient client = AsyncHttpClient.getDefaultInstance();
            client.executeByteBufferList(new AsyncHttpGet(url), new AsyncHttpClient.DownloadCallback() {
                @Override
                public void onCompleted(final Exception e, AsyncHttpResponse source, ByteBufferList _result) {
                    // A null buffer list or buffer ends the callback quietly.
                    if (_result == null) {
                        return;
                    }
                    ByteBuffer b = _result.getAll();
                    if (b == null) {
                        return;
                    }
                    // Reads the buffer's backing array and decodes it as UTF-8; a failed decode
                    // leaves an empty string.
                    final byte[] bytes = b.array();
                    String result = "";
                    try {
                        result = new String(bytes, "UTF-8");
                    } catch (Exception ignored) {
                    }

                    // The error is checked only after decoding, and an error only prints its stack
                    // trace.
                    if (e != null) {
                        e.printStackTrace();
                    } else {
                        // Each line is a "key=value" pair
                        String lines[] = result.split("\r\n");
                        String r_type = "";
                        String r_name = "";
                        for (int i = 0; i < lines.length; i++) {
                            // Lines that do not split into exactly two parts are skipped,
                            // including values that contain "=". A later duplicate key overwrites
                            // an earlier one: "type=news\r\nname=spring" gives type "news" and
                            // name "spring".
                            String keyValue[] = lines[i].split("=");
                            if (keyValue.length == 2) {
                                if (keyValue[0].contentEquals("type")) {
                                    r_type = keyValue[1];
                                } else if (keyValue[0].contentEquals("name")) {
                                    r_name = keyValue[1];
                                }
                            }
                        }

                        final String name = r_name;
                        final String type = r_type;
                        // An empty name means nothing is announced and no dialog appears.
                        if (name.isEmpty() == false) {
                            // The flag "update_" + name is set by both buttons, so each announced
                            // name is offered at most once.
                            if (SettingsHelper.getBooleanValue(MainActivity.this, "update_" + name) == false) {
                                // The dialog is built inside runOnUiThread, because it is a UI
                                // operation requested from the download callback.
                                MainActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                        String msg = "NEW Filter Pack\n\nDo you want to check it?";
                                        // Any type other than exactly "news" is treated as a
                                        // filter pack, both in the message and in the page opened.
                                        if (type.compareTo("news") == 0) {
                                            msg = "News have been updated\n\nDo you want to check it?";
                                        }
                                        builder.setMessage(msg)
                                                .setCancelable(false)
                                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        // Logs a "Store" event whose Item attribute is
                                                        // "News" or "Filter", following the same type test.
                                                        Answers.getInstance().logCustom(new CustomEvent("Store")
                                                                .putCustomAttribute("Item", type.compareTo("news") == 0 ? "News" : "Filter"));
                                                        SettingsHelper.setBooleanValue(MainActivity.this, "update_" + name, true);
                                                        if (type.compareTo("news") == 0) {
                                                            MainActivity.this.showNewsPage();
                                                        } else {
                                                            MainActivity.this.showStorePage();
                                                        }
                                                        dialog.cancel();
                                                    }
                                                })
                                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        SettingsHelper.setBooleanValue(MainActivity.this, "update_" + name, true);
                                                        dialog.cancel();
                                                    }
                                                });
                                        final AlertDialog alert = builder.create();
                                        alert.show();
                                    }
                                });
                            }
                        }
                    }
                }
            });
        }
    }

    @Subscribe
    public void onAsyncTaskResult(String str) {
        if (str != null) {
            Log.d(TAG, "Event received : " + str);

            ContentResolver cr = getContentResolver();
            try {
                Util.addFile(cr, null, 0, null, str);
            } catch (Exception e) {
            }
        }
    }

    /**
     * News, camera and album replace the page with a fade and no back stack entry, while credits,
     * settings and store push a named entry so that back returns to the previous page.
     */
    public void showNewsPage() {
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(R.id.container, NewsFragment.newInstance())
                .commit();
    }

    public void showCameraPage() {
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(R.id.container, CameraFragment.newInstance())
                .commit();
    }

    /**
     * commit only schedules the transaction, so load is called on the new fragment before it is
     * attached.
     */
    public void showEditPage(String fname) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        EditFragment frag = EditFragment.newInstance();
        transaction.replace(R.id.container, frag)
                .addToBackStack("edit")
                .commit();
        frag.load(fname);
    }

    public void showAlbumPage() {
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(R.id.container, AlbumFragment.newInstance())
                .commit();
    }

    public void showCreditsPage() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, CreditsFragment.newInstance())
                .addToBackStack("credits")
                .commit();
    }

    public void showSettingsPage() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, SettingsFragment.newInstance())
                .addToBackStack("settings")
                .commit();
    }

    public void showStorePage() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, StoreFragment.newInstance())
                .addToBackStack("store")
                .commit();
    }

    /**
     * Native methods implemented by the 'hypocam-library' native library,
     * which is packaged with this application.
     */
    public native static int invokeInit();

    public native static int invokeExit();

    /**
     * Takes a file name and a target width and height and returns the loaded image as a Bitmap.
     */
    public native static Bitmap invokeLoad(String filename, int width, int height);

    public native static Bitmap invokeGetOrgBitmap();

    public native static Bitmap invokeGetGreyedBitmap();

    /**
     * Hands a Bitmap to the native side and returns an int status.
     */
    public native static int invokeSetBitmap(Bitmap bitmap);

    /**
     * Takes input and output paths, a quality, a crop box (left, top, right, bottom), rotation and
     * straighten angle, tone adjustments, a filter index and intensity with its LUT bitmap, and
     * grain settings with a grain bitmap; unused1 and unused2 are still passed in their positions.
     */
    public native static int invokeEffect(String input, String output,
                                          int quality,
                                          float left,
                                          float top,
                                          float right,
                                          float bottom,
                                          int rotation,
                                          float straightenAngle,
                                          int unused1,
                                          float unused2,
                                          float contrast,
                                          float exposure,
                                          int filterIndex,
                                          float filterIntensity,
                                          Bitmap lutBitmap,
                                          float vignette,
                                          float fade,
                                          float highlights,
                                          float shadows,
                                          float tone,
                                          float grainIntensity,
                                          Bitmap grainBitmap);
}
