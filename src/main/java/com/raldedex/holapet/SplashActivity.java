/*
 * Shows a splash screen that closes itself after a fixed delay, while a worker thread fetches JSON
 * splash settings from a server address built from the main URL and the app's version name. The
 * parsed settings are applied on the UI thread. The logo is shown or hidden, and the splash image
 * comes from the image loader's disk cache when a decodable copy exists, otherwise from a download
 * through the loader. The loader is configured in onCreate before the worker thread starts.
 */
package com.raldedex.holapet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.onesignal.OSPermissionSubscriptionState;
import com.onesignal.OneSignal;
import com.raldedex.holapet.utils.Utils;
import com.raldedex.holapet.vo.AppSplashVO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;

import org.apache.commons.io.IOUtils;

public class SplashActivity extends AppCompatActivity {

    /**
     * Milliseconds until the activity finishes; the download does not change it, so a slow answer
     * may arrive while the screen is closing.
     */
    private long ANIMATION_DURATION = 3000L;
    RelativeLayout splashView;
    ImageView splashImage, splashLogoImage;

    private boolean endAnimation;
    private ImageLoader imageLoader;
    private Context context;
    private Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;

        setContentView(R.layout.activity_splash);

        this.gson = new GsonBuilder().create();
        // Must run before setSplashImage uses the shared loader's disk cache or display call,
        // hence before the worker thread starts.
        initImageLoader();

        this.splashView = findViewById(R.id.splashView);

        this.splashImage = findViewById(R.id.splashImage);
        this.splashLogoImage = findViewById(R.id.splashLogoImage);

        OSPermissionSubscriptionState status = OneSignal.getPermissionSubscriptionState();
        //이 객체 안에는 푸리미션, 나의 플레이어 아이디와 푸시 토큰, 푸시 수신 여부등이 포함되어 있다.
        status.getPermissionStatus().getEnabled(); //푸리미션 여부
        status.getSubscriptionStatus().getSubscribed(); // 구독 상태 - 현재 OneSignal으로부터 등록된 프로세스 상태 여부
        status.getSubscriptionStatus().getUserSubscriptionSetting(); //푸시 전송여부
        Log.d("HOLAPET", ">>>>>>>>>>>>>>>>>>>> " + "PlayerID: " + status.getSubscriptionStatus().getUserId() + "\nPushToken: " + status.getSubscriptionStatus().getPushToken());

        imageLoader = ImageLoader.getInstance();

        // Android rejects network access on the main thread, so the fetch runs here.
        new Thread() {
            @Override
            public void run() {
                downloadSplashImage();
            }
        }.start();

        // The Handler is made on the main thread, so the Runnable runs there; the isFinishing
        // check avoids finishing a screen that is already closing, for example after Back.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    finish();
                }
            }
        }, ANIMATION_DURATION);
    }

    private void initImageLoader() {
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).resetViewBeforeLoading(true)
                .displayer(new FadeInBitmapDisplayer(500)).bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(getApplicationContext());
        builder.threadPriority(3);
        builder.denyCacheImageMultipleSizesInMemory();
        // Disk cache files are named by the MD5 of the URL, so setSplashImage can find one by URL
        // alone.
        builder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        builder.diskCacheSize(200 * 1024 * 1024); // 200 MiB
        builder.tasksProcessingOrder(QueueProcessingType.LIFO);
        builder.defaultDisplayImageOptions(options);
        builder.memoryCacheSizePercentage(10);

        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(builder.build());
    }

    private void downloadSplashImage() {
        // For version name 1.4.0 the path ends in /appsplash/holapet/A/1.4.0.
        final String url = Constants.getMainUrl(this.context)+"/appsplash/holapet/A/"+ Utils.getAppVersionName(this.context);
        Log.d("url", "appsplash url = "+ url);
        try {
            // Blocks until the whole body is read as UTF-8; network failures throw IOException and
            // are only logged below.
            String json = IOUtils.toString(new URL(url), "UTF-8");
            // Malformed JSON makes Gson throw JsonSyntaxException, a JsonParseException subclass,
            // so it shares the I/O catch.
            final AppSplashVO splash = this.gson.fromJson(json, AppSplashVO.class);
            // An empty answer parses to null; it is logged as a malformed answer is.
            if (splash == null) throw new JsonParseException("empty splash settings");

            // Views may only change on the main thread; splash is final so this Runnable can
            // capture it.
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Exact, case-sensitive test: only "N" hides the logo; "n", "Y" or anything
                    // else shows it.
                    if (splash.getWithLogo().equals("N")) SplashActivity.this.splashLogoImage.setVisibility(View.GONE);
                    else SplashActivity.this.splashLogoImage.setVisibility(View.VISIBLE);

                    setSplashImage(splash.getUrl());
                }
            });

            Log.d("HOLAPET", ">>>>> " + splash.toString());
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
            Log.e("HOLAPET", ">>>>> " + e.getMessage());
        } catch (IOException | JsonParseException e) {
            e.printStackTrace();
            Log.e("HOLAPET", ">>>>> " + e.getMessage());
        }
    }

    private void setSplashImage(String url) {
        // Shifts the logo left by half the px_300 dimension: at 300 px it moves 150 px, and
        // integer division drops the half pixel of an odd width.
        int w = this.getResources().getDimensionPixelSize(R.dimen.px_300);
        this.splashLogoImage.setX(this.splashLogoImage.getX() - w / 2);

        File file = imageLoader.getDiskCache().get(url);
        if (file != null) {
            try (FileInputStream fis = new FileInputStream(file)) {
                // A file that can't be decoded gives a null bitmap; that case and read errors fall
                // through to the network load below.
                Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fis.getFD());
                if (bitmap != null) {
                    Log.d("HOLAPET", "has cached image");
                    this.splashImage.setImageBitmap(bitmap);
                    return;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The loader downloads the image, keeps it in the disk cache per the default options and
        // fades it into splashImage.
        imageLoader.displayImage(url, this.splashImage, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {

            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }
}
