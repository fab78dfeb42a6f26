/*
 * Registers two Glide components that chain an InputStream to a PictureDrawable: a decoder parses
 * the stream into an SVG object, then a transcoder renders that object to a Picture. Glide uses
 * the chain whenever a request asks for a PictureDrawable, as the tests' .svg loads do.
 */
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
 * The app's Glide module (Glide generates GlideApp from it): decodes SVG with androidsvg, then draws it
 * into a PictureDrawable. Glide's default transformations leave the SVG resource alone.
 */
@GlideModule
public final class SvgModule extends AppGlideModule {
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // renderToPicture draws at the document's own size, so the Picture is not scaled to the
        // width and height Glide requested.
        registry.register(SVG.class, PictureDrawable.class,
                (svg, options) -> new SimpleResource<>(new PictureDrawable(svg.get().renderToPicture())));
        registry.append(InputStream.class, SVG.class, new ResourceDecoder<InputStream, SVG>() {
            @Override
            public boolean handles(InputStream source, Options options) {
                // Claiming every stream means any data asked for as SVG reaches decode; a stream
                // that is not SVG fails there instead.
                return true;
            }

            @Override
            public Resource<SVG> decode(InputStream source, int width, int height, Options options) throws IOException {
                try {
                    return new SimpleResource<>(SVG.getFromInputStream(source));
                } catch (SVGParseException e) {
                    // Wrapping the parse error in IOException makes Glide treat it as an ordinary
                    // decode failure, reported through the listener's onLoadFailed.
                    throw new IOException(e);
                }
            }
        });
    }
}
