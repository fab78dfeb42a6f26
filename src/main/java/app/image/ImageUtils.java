/*
 * Loads images into ImageViews and converts between drawables, bitmaps and PNG bytes. The load
 * methods hand the source to Glide through GlideApp. SVG sources are decoded as PictureDrawable
 * with a placeholder, an error image, a cross-fade and SvgRequestListener, and other sources use
 * Glide's default loading. loadBitmapFromResource and imageToBytes run synchronously and signal
 * failure by throwing rather than by returning null.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;

import games.f2f.decked.standard.R;

import java.io.ByteArrayOutputStream;

import kotlin.jvm.internal.Intrinsics;

public final class ImageUtils {
    /**
     * Rasterizes a drawable resource at its intrinsic size into an ARGB_8888 bitmap. A drawable
     * with no intrinsic size reports -1, which Bitmap.createBitmap rejects; Avatar's factory
     * catches such failures and falls back.
     */
    public static final Bitmap loadBitmapFromResource(Context context, int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        // Older platforms get a wrapped, mutable copy of the drawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (drawable != null) {
                // Mutating keeps the setBounds call below from changing state shared with other
                // drawables loaded from the same resource.
                drawable = DrawableCompat.wrap(drawable).mutate();
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        }
        if (drawable != null) {
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }
        Intrinsics.throwNpe();
        throw null;
    }

    public static final void loadImage(ImageView target, Object source, Context context) {
        // Every image loaded here is cropped to a circle, and no SVG handling is applied.
        GlideApp.with(context).load(source).apply(RequestOptions.circleCropTransform()).into(target);
    }

    public static final void loadImageBytes(ImageView target, byte[] source, boolean isSvg, Context context) {
        RequestBuilder request;
        if (isSvg) {
            GlideRequest svgRequest = GlideApp.with(context).as(PictureDrawable.class);
            svgRequest.placeholder(R.drawable.ic_f2fg);
            svgRequest.error(R.drawable.image_error);
            request = svgRequest.transition(DrawableTransitionOptions.withCrossFade()).listener(new SvgRequestListener()).load(source);
        } else {
            request = GlideApp.with(context).load(source);
        }
        request.into(target);
    }

    /**
     * Only BitmapDrawable and GifDrawable are handled, and for a GIF only the first frame is kept.
     * Any other drawable, including null, ends in an exception. PNG is lossless, so the quality
     * value of 100 has no effect.
     */
    public static final byte[] imageToBytes(ImageView source) {
        try {
            Drawable drawable = source.getDrawable();
            Bitmap bitmap;
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            } else if (drawable instanceof GifDrawable) {
                bitmap = ((GifDrawable) drawable).getFirstFrame();
            } else {
                throw new Exception("What type of graphic is this?");
            }
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            return byteArrayOutputStream.toByteArray();
        } catch (Throwable thrown) {
            // Rethrows the original exception unchanged, so callers see its real type even though
            // the method declares no checked exceptions.
            throw sneakyThrow(thrown);
        }
    }

    public static final void loadImageAutoDetect(ImageView target, Object source, Context context) {
        // Detection relies on the text form of the source ending in .svg. The check is
        // case-sensitive, so a name ending in .SVG takes the non-SVG path.
        boolean isSvg = source.toString().endsWith(".svg");
        GlideRequests requests = GlideApp.with(context);
        RequestBuilder request;
        if (isSvg) {
            GlideRequest svgRequest = requests.as(PictureDrawable.class);
            svgRequest.placeholder(R.drawable.ic_f2fg);
            svgRequest.error(R.drawable.image_error);
            request = svgRequest.transition(DrawableTransitionOptions.withCrossFade()).listener(new SvgRequestListener()).load(source);
        } else {
            request = requests.load(source);
        }
        request.into(target);
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
