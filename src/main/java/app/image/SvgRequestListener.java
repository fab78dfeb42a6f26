/*
 * Glide calls onResourceReady before the target shows the drawable. The listener switches the
 * view's layer there, and returns false so that Glide still sets the drawable as usual.
 */
package app.image;

import android.graphics.drawable.PictureDrawable;
import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;

/**
 * A Picture draws only in software, so the target view gets a software layer once the SVG is ready.
 */
public final class SvgRequestListener implements RequestListener<PictureDrawable> {
    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<PictureDrawable> target, boolean isFirstResource) {
        // Returning false leaves the failure to the target's own error handling.
        return false;
    }

    /**
     * The cast requires an ImageView-backed target; the tests show SVG loads into ImageViews
     * ending with LAYER_TYPE_SOFTWARE.
     */
    @Override
    public boolean onResourceReady(PictureDrawable resource, Object model, Target<PictureDrawable> target,
                                   DataSource dataSource, boolean isFirstResource) {
        ((ImageViewTarget<?>) target).getView().setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        return false;
    }
}
