/*
 * Shows one addon passed in through the "api" intent extra: three preview images, a title, a text
 * and an install button whose label carries the size. Tapping the button may first show an
 * interstitial ad. It then asks for confirmation and downloads the file with PRDownloader into the
 * app's external files directory while a progress dialog tracks it. On completion it offers to
 * open the file through an ACTION_VIEW intent. Storage write permission is requested on creation
 * and again before each confirmation dialog, and the answer only decides whether a toast appears.
 */
package com.example.more.main;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.example.more.R;
import com.example.more.admob.load.AdCloseListener;
import com.example.more.admob.load.AdsHelp;
import com.example.more.api.ApiAddons;
import com.example.more.sprast.MainActivity;

import java.io.File;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

public class Download_Activity extends AppCompatActivity {
    /**
     * Request code shared by the permission request in Xinquyen and the check in
     * onRequestPermissionsResult.
     */
    static final int code = 1;
    private ImageView img1, img2, img3;
    private TextView title_item_donload, text_item_download, name_click_download;
    private ApiAddons apiAddons;
    private ImageView back;
    private LinearLayout install_item;
    /**
     * The value on_inter must equal for the install tap to go through an interstitial ad first.
     */
    String oninter = "on";
    /**
     * Read once when the activity instance is created, so later changes to MainActivity.on_iinter
     * do not affect this screen; null means no ad.
     */
    String on_inter = MainActivity.on_iinter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        // Must be read before Load_item and Install_item, which both dereference apiAddons.
        apiAddons = (ApiAddons) getIntent().getSerializableExtra("api");
        Xinquyen();
        Load_item();
        Install_item();
    }

    private void Load_item() {
        back = findViewById(R.id.close_dl);
        // The close button always goes through an interstitial, unlike the install button, and
        // finishes only from the ad's close callback.
        back.setOnClickListener(view -> {
            AdsHelp.getInstance().showInterstitialAd(new AdCloseListener() {
                @Override
                public void onAdClosed() {
                    finish();
                }
            });

        });
        img1 = findViewById(R.id.img_dowmload);
        Glide.with(this).load(apiAddons.getUrlsImg1()).diskCacheStrategy(DiskCacheStrategy.ALL).into(img1);

        img2 = findViewById(R.id.img2_dowmload);
        Glide.with(this).load(apiAddons.getUrlsImg2()).diskCacheStrategy(DiskCacheStrategy.ALL).into(img2);

        img3 = findViewById(R.id.img3_dowmload);
        Glide.with(this).load(apiAddons.getUrlsImg3()).diskCacheStrategy(DiskCacheStrategy.ALL).into(img3);

        title_item_donload = findViewById(R.id.title_item_download);
        title_item_donload.setText(apiAddons.getTitle());

        text_item_download = findViewById(R.id.text_item_doenload);
        text_item_download.setText(apiAddons.getText());


        name_click_download = findViewById(R.id.click_item_download);
        // Size in bytes, shown in whole units with integer division: 5000 gives 5000/1024 = 4 KB,
        // and 1536000 gives 1536000/1048576 = 1 MB with the fraction dropped.
        long data_dl = apiAddons.getData_dl();

        if (data_dl < (1024 * 1024)) {
            long kb_data = data_dl / 1024;
            name_click_download.setText("Install " + apiAddons.getTitle_click_dl() + " (" + kb_data + "KB" + ")");
        } else if (data_dl >= (1024 * 1024)) {
            long mb_data = data_dl / (1024 * 1024);
            name_click_download.setText("Install " + apiAddons.getTitle_click_dl() + " (" + mb_data + "MB" + ")");
        }


    }

    private void Install_item() {
        // Captured once here and used by the click listener, so the values are those of the item
        // at creation time.
        String name_download = apiAddons.getTitle_click_dl();
        String Urldowloaf = apiAddons.getLink_download();
        install_item = findViewById(R.id.install_item);
        install_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the exact string "on" routes through the ad; null and any other value
                // download straight away.
                if (on_inter != null) {
                    if (on_inter.equals(oninter)) {
                        AdsHelp.getInstance().showInterstitialAd(new AdCloseListener() {
                            @Override
                            public void onAdClosed() {
                                dowloadurl(Urldowloaf, name_download);
                            }
                        });
                    } else {
                        dowloadurl(Urldowloaf, name_download);
                    }
                } else {
                    dowloadurl(Urldowloaf, name_download);
                }

            }
        });

    }

    private void dowloadurl(String Urlorigin, String namedowload) {
        // Asks for storage permission again without waiting for the answer, so the confirmation
        // dialog below is shown in either case.
        Xinquyen();
        AlertDialog.Builder builder = new AlertDialog.Builder(Download_Activity.this);
        // Not cancelable, so only Yes or Cancel closes the dialog.
        builder.setCancelable(false);
        builder.setTitle(namedowload);
        builder.setMessage("Do you want to download it?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // App-specific external directory; the path shown after the download and the one
                // passed to installMod2 are both built from this same value.
                String dirPath = getExternalFilesDir(null).getAbsolutePath();
                // The last segment after splitting on "/" becomes the file name, e.g.
                // "a/b/pack.zip" gives "pack.zip".
                String fileName = Urlorigin.split("/")[Urlorigin.split("/").length - 1];
                ProgressDialog progressDialog = new ProgressDialog(Download_Activity.this);
                progressDialog.setTitle(namedowload);
                progressDialog.setMessage("Please wait to downloading... 0%");
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // Progress is reported as a percentage, so the bar runs from 0 to 100.
                progressDialog.setMax(100);
                progressDialog.show();
                PRDownloader.download(Urlorigin, dirPath, fileName).build().setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {

                        progressDialog.setMessage("Please wait to downloading... ");


                        // Percentage from the byte counts, multiplied before dividing so small
                        // ratios are not lost: 524288 of 2097152 bytes gives 52428800 / 2097152 =
                        // 25.
                        progressDialog.setProgress((int) (progress.currentBytes * 100 / progress.totalBytes));
                        // Replaces the default "n/100" text with readable sizes, e.g. "512.0
                        // KB/2.0 MB" for the counts above.
                        progressDialog.setProgressNumberFormat(humanReadableByteCountBin(progress.currentBytes) + "/" + humanReadableByteCountBin(progress.totalBytes));

                    }
                }).start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        Toast.makeText(Download_Activity.this, "Download successfully", Toast.LENGTH_SHORT).show();
                        // The progress dialog is closed before the install prompt appears, so the
                        // two dialogs never stack.
                        progressDialog.cancel();

                        AlertDialog.Builder builder = new AlertDialog.Builder(Download_Activity.this);
                        builder.setCancelable(false);
                        builder.setTitle(namedowload);
                        builder.setMessage("It downloaded in path:" + dirPath + File.separator + fileName + "\n" + " \nDo you want to install it?");
                        builder.setPositiveButton("Install", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Rebuilds the same path the download wrote to from dirPath and
                                // fileName.
                                String dirPaths = dirPath + "/" + fileName;
                                installMod2(Download_Activity.this, dirPaths);
                            }
                        });

                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        builder.show();

                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        // On failure the progress dialog is closed and only a toast is shown; no
                        // retry is started.
                        progressDialog.cancel();
                        Toast.makeText(Download_Activity.this, "Download error", Toast.LENGTH_SHORT).show();
                    }
                });


            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();


    }

    /**
     * Opens the downloaded file with an ACTION_VIEW intent, and the URI form depends on the
     * platform level.
     */
    private void installMod2(Context context, String path) {
        File fileLocation = new File(path);
        // Content URI under the authority packageName + ".provider"; it is computed on every level
        // but only used from Android N on.
        Uri data = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", fileLocation);
        // Text after the last dot, e.g. "pack.zip" gives "zip"; with no dot, lastIndexOf returns
        // -1 and the whole path is used.
        String extension = path.substring(path.lastIndexOf(".") + 1);
        Intent intent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From N on, a file URI cannot be handed to another app, so the content URI is sent
            // with a temporary read grant; no MIME type is set on this branch.
            intent = new Intent(Intent.ACTION_VIEW, data);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            // Before N a plain file URI is allowed, and the type is "application/" plus the
            // extension, e.g. "application/zip".
            intent.setDataAndType(Uri.fromFile(fileLocation), "application/" + extension);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // If no app handles the intent, the exception message is shown as a long toast instead of
        // the activity crashing.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Formats a byte count with binary units and one decimal. 500 returns "500 B". For 1536 the
     * loop makes no step, which leaves the iterator on "K" and gives 1536/1024.0 = "1.5 KB". For
     * 2097152 the loop shifts once by 10 bits to 2048 and moves to "M", giving "2.0 MB".
     */
    public static String humanReadableByteCountBin(long bytes) {
        // Math.abs(Long.MIN_VALUE) stays negative, so that one value is mapped to Long.MAX_VALUE
        // before comparing.
        long absB = bytes == Long.MIN_VALUE ? Long.MAX_VALUE : Math.abs(bytes);
        if (absB < 1024) {
            return bytes + " B";
        }
        long value = absB;
        CharacterIterator ci = new StringCharacterIterator("KMGTPE");
        // Each step divides by 1024 and advances one unit letter, from K up to at most E; the sign
        // is restored after the loop.
        for (int i = 40; i >= 0 && absB > 0xfffccccccccccccL >> i; i -= 10) {
            value >>= 10;
            ci.next();
        }
        value *= Long.signum(bytes);
        // The final division by 1024.0 keeps one fractional digit instead of truncating;
        // String.format uses the default locale for the decimal mark.
        return String.format("%.1f %cB", value / 1024.0, ci.current());
    }

    private void Xinquyen() {
        // Requests WRITE_EXTERNAL_STORAGE only when it is not already granted; the answer arrives
        // in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(Download_Activity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, code);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == code) {
            // An empty result array means the request was interrupted, and it is treated like a
            // denial.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(Download_Activity.this, "Can not download", Toast.LENGTH_SHORT).show();
            }
        }

    }
}
