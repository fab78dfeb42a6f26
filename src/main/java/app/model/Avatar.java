/*
 * Holds a player's name, avatar image bytes and the ImageView that shows them, with a shared
 * factory that renders the bundled default avatar to PNG bytes.
 */
package app.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import app.image.ImageUtils;

import games.f2f.decked.standard.R;

import java.io.ByteArrayOutputStream;

import kotlin.jvm.internal.DefaultConstructorMarker;

public class Avatar {
    /**
     * Single shared instance through which callers reach encodeDefaultAvatar.
     */
    public static final DefaultAvatarFactory factory = new DefaultAvatarFactory(null);
    private byte[] avatar;
    private ImageView imageView;
    private String name;

    public static final class DefaultAvatarFactory {
        private DefaultAvatarFactory() {
        }

        public DefaultAvatarFactory(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * First tries to render the avatar drawable through ImageUtils. If that throws, it decodes
         * the PNG resource instead. The resulting bitmap is then compressed to PNG bytes.
         */
        public final byte[] encodeDefaultAvatar(Context context) {
            Bitmap bitmap;
            try {
                bitmap = ImageUtils.loadBitmapFromResource(context, R.drawable.avatar);
            } catch (Throwable unused) {
                // Falls back to the bundled PNG when the drawable cannot be rendered.
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_png);
            }
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            return byteArrayOutputStream.toByteArray();
        }
    }

    public Avatar(String name, byte[] avatar, ImageView imageView) {
        this.name = name;
        this.avatar = avatar;
        this.imageView = imageView;
    }

    /**
     * Fills in defaults by bit: 2 replaces avatar with an empty array and 4 replaces imageView
     * with null, while name is always taken as given. With mask 6 both defaults apply; with mask 2
     * the passed imageView is kept.
     */
    public Avatar(String name, byte[] avatar, ImageView imageView, int mask, DefaultConstructorMarker marker) {
        this(name, (mask & 2) != 0 ? new byte[0] : avatar, (mask & 4) != 0 ? null : imageView);
    }

    public final void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setAvatar(byte[] avatar) {
        this.avatar = avatar;
    }

    public final byte[] getAvatar() {
        return this.avatar;
    }

    public final String getName() {
        return this.name;
    }

    public final ImageView getImageView() {
        return this.imageView;
    }
}
