package app.image;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.module.AppGlideModule;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;
import java.io.InputStream;

/**
 * The app's Glide module (Glide generates GlideApp from it): decodes SVG with androidsvg into a
 * PictureDrawable.
 */
@GlideModule
public final class SvgModule extends AppGlideModule {
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        registry.append(InputStream.class, PictureDrawable.class, new ResourceDecoder<InputStream, PictureDrawable>() {
            @Override
            public boolean handles(InputStream source, Options options) {
                return true;
            }

            @Override
            public Resource<PictureDrawable> decode(InputStream source, int width, int height, Options options)
                    throws IOException {
                try {
                    return new SimpleResource<>(new PictureDrawable(SVG.getFromInputStream(source).renderToPicture()));
                } catch (SVGParseException e) {
                    throw new IOException(e);
                }
            }
        });
    }
}
