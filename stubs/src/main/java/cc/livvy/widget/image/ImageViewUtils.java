// Stand-in for the cc.livvy widget library's ImageViewUtils: loads the image at a URL (fetched
// in the background through OkHttp; an empty or unparsable URL leaves the placeholder) or a
// drawable resource into an ImageView; the circle variants crop it to a circle.
package cc.livvy.widget.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ImageViewUtils {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    /** The URL each view waits for, so a recycled list row shows only its latest image. */
    private static final Map<ImageView, String> PENDING = new WeakHashMap<>();

    public static void bindImageView(ImageView view, String url) {
        load(view, url, false);
    }

    public static void bindCircleImageView(ImageView view, String url) {
        load(view, url, true);
    }

    public static void bindCircleImageView(ImageView view, int resId) {
        PENDING.remove(view);
        Bitmap bitmap = BitmapFactory.decodeResource(view.getResources(), resId);
        if (bitmap != null) {
            view.setImageBitmap(toCircle(bitmap));
        } else {
            view.setImageResource(resId);
        }
    }

    private static void load(final ImageView view, final String url, final boolean circle) {
        HttpUrl parsed = TextUtils.isEmpty(url) ? null : HttpUrl.parse(url);
        if (parsed == null) {   // nothing to load: the placeholder stays
            PENDING.remove(view);
            return;
        }
        PENDING.put(view, url);
        CLIENT.newCall(new Request.Builder().url(parsed).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (!response.isSuccessful() || response.body() == null) {
                        return;
                    }
                    Bitmap decoded = BitmapFactory.decodeStream(response.body().byteStream());
                    if (decoded == null) {
                        return;
                    }
                    final Bitmap bitmap = circle ? toCircle(decoded) : decoded;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (url.equals(PENDING.get(view))) {
                                PENDING.remove(view);
                                view.setImageBitmap(bitmap);
                            }
                        }
                    });
                } finally {
                    response.close();
                }
            }
        });
    }

    private static Bitmap toCircle(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        new Canvas(out).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return out;
    }
}
