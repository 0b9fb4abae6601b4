/*
 * Stand-in for wyp AvatarStudio (no registry serves it). Offers camera, gallery, default and cancel
 * in a list at the bottom of the screen, using the given texts. Camera and gallery run the
 * framework's capture and content-picking intents from a headless fragment that receives the
 * result; with needCrop the picture is cut to the aspect in its middle, scaled to the output size
 * and saved under the app's files folder. The callback gets the image's uri string, or exactly the
 * default text when "default" is chosen. Cancel or a failed pick calls nothing back.
 */
package com.wyp.avatarstudio;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class AvatarStudio {

    public interface CallBack {
        void callback(String uri);
    }

    private static final String FRAGMENT_TAG = "com.wyp.avatarstudio.picker";
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;

    private AvatarStudio() {
    }

    public static class Builder {

        private final FragmentActivity activity;
        private boolean needCrop;
        private int textColor = Color.BLACK;
        private boolean dimEnabled = true;
        private int aspectX;
        private int aspectY;
        private int outputX;
        private int outputY;
        private String cameraText;
        private String galleryText;
        private String defaultText;
        private String cancelText;

        /** The activity must be a FragmentActivity (the app's hosts are AppCompatActivity). */
        public Builder(Activity activity) {
            this.activity = (FragmentActivity) activity;
        }

        public Builder needCrop(boolean needCrop) {
            this.needCrop = needCrop;
            return this;
        }

        public Builder setTextColor(int color) {
            this.textColor = color;
            return this;
        }

        public Builder dimEnabled(boolean dimEnabled) {
            this.dimEnabled = dimEnabled;
            return this;
        }

        public Builder setAspect(int x, int y) {
            this.aspectX = x;
            this.aspectY = y;
            return this;
        }

        public Builder setOutput(int width, int height) {
            this.outputX = width;
            this.outputY = height;
            return this;
        }

        public Builder setText(String camera, String gallery, String defaultText, String cancel) {
            this.cameraText = camera;
            this.galleryText = gallery;
            this.defaultText = defaultText;
            this.cancelText = cancel;
            return this;
        }

        public void show(CallBack callBack) {
            Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LinearLayout list = new LinearLayout(activity);
            list.setOrientation(LinearLayout.VERTICAL);
            list.setBackgroundColor(Color.WHITE);
            list.addView(row(cameraText, v -> {
                dialog.dismiss();
                pick(REQUEST_CAMERA, callBack);
            }));
            list.addView(row(galleryText, v -> {
                dialog.dismiss();
                pick(REQUEST_GALLERY, callBack);
            }));
            list.addView(row(defaultText, v -> {
                dialog.dismiss();
                callBack.callback(defaultText);
            }));
            list.addView(row(cancelText, v -> dialog.dismiss()));
            dialog.setContentView(list);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (dimEnabled) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                } else {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                }
            }
            dialog.show();
        }

        private TextView row(String text, android.view.View.OnClickListener listener) {
            TextView row = new TextView(activity);
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                    activity.getResources().getDisplayMetrics());
            row.setPadding(pad, pad, pad, pad);
            row.setGravity(Gravity.CENTER);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setTextColor(textColor);
            row.setText(text);
            row.setOnClickListener(listener);
            return row;
        }

        private void pick(int request, CallBack callBack) {
            PickFragment fragment = new PickFragment();
            fragment.builder = this;
            fragment.callBack = callBack;
            activity.getSupportFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitNow();
            fragment.start(request);
        }
    }

    /** Headless fragment that runs the capture or pick intent and receives its result. */
    public static class PickFragment extends Fragment {

        Builder builder;
        CallBack callBack;
        private File cameraFile;

        void start(int request) {
            Context context = requireContext();
            Intent intent;
            if (request == REQUEST_CAMERA) {
                cameraFile = newImageFile(context, "camera_");
                Uri output = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", cameraFile);
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
            }
            startActivityForResult(intent, request);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            Context context = getContext();
            Builder owner = builder;
            CallBack target = callBack;
            if (isAdded()) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            if (owner == null || target == null || context == null || resultCode != Activity.RESULT_OK) {
                return;
            }
            Uri image = requestCode == REQUEST_CAMERA ? Uri.fromFile(cameraFile) : data == null ? null : data.getData();
            if (image == null) {
                return;
            }
            if (owner.needCrop) {
                image = crop(context, image, owner);
            }
            if (image != null) {
                target.callback(image.toString());
            }
        }
    }

    private static File newImageFile(Context context, String prefix) {
        File dir = new File(context.getFilesDir(), "avatar");
        dir.mkdirs();
        return new File(dir, prefix + System.currentTimeMillis() + ".jpg");
    }

    /**
     * Cuts the largest middle part of the picture with the builder's aspect, scales it to the output
     * size and saves it as JPEG; returns its file uri, or null when the picture cannot be read.
     */
    private static Uri crop(Context context, Uri source, Builder builder) {
        ContentResolver resolver = context.getContentResolver();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = resolver.openInputStream(source)) {
            BitmapFactory.decodeStream(in, null, bounds);
        } catch (IOException e) {
            return null;
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int outW = builder.outputX > 0 ? builder.outputX : bounds.outWidth;
        int outH = builder.outputY > 0 ? builder.outputY : bounds.outHeight;
        float aspect = builder.aspectX > 0 && builder.aspectY > 0
                ? builder.aspectX / (float) builder.aspectY : outW / (float) outH;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (bounds.outWidth / (options.inSampleSize * 2) >= outW
                && bounds.outHeight / (options.inSampleSize * 2) >= outH) {
            options.inSampleSize *= 2;
        }
        Bitmap picture;
        try (InputStream in = resolver.openInputStream(source)) {
            picture = BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
        if (picture == null) {
            return null;
        }
        int w = picture.getWidth();
        int h = picture.getHeight();
        int cropW = w;
        int cropH = Math.round(w / aspect);
        if (cropH > h) {
            cropH = h;
            cropW = Math.round(h * aspect);
        }
        int left = (w - cropW) / 2;
        int top = (h - cropH) / 2;
        Bitmap out = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
        new android.graphics.Canvas(out).drawBitmap(picture, new Rect(left, top, left + cropW, top + cropH),
                new RectF(0, 0, outW, outH), null);
        File file = newImageFile(context, "avatar_");
        try (OutputStream os = new FileOutputStream(file)) {
            out.compress(Bitmap.CompressFormat.JPEG, 90, os);
        } catch (IOException e) {
            return null;
        }
        return Uri.fromFile(file);
    }
}
