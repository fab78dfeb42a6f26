/*
 * Reads the whole zip into memory once, at construction: each entry becomes a Card holding its
 * entry name and raw bytes. Cards draw themselves through ImageUtils, choosing the SVG path from
 * the name's suffix. attach creates the pack's ImageView and starts loading the first card into
 * it, and getView returns null until attach has run.
 */
package app.model;

import android.content.Context;
import android.content.res.Resources;
import android.widget.ImageView;

import app.image.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A card pack: a zip of card images (.svg or .png), kept in the zip's order. Once attached, its
 * view shows the first card.
 */
public class Pack {
    private final String name;
    /**
     * getCards returns this list itself; DeckedService.startSolitaire shuffles into a new list, so
     * the pack keeps its order while a game rotates its deck.
     */
    private final List<Card> cards = new ArrayList<>();
    private ImageView view;

    public static final class Card {
        private final String name;
        private final byte[] image;

        Card(String name, byte[] image) {
            this.name = name;
            this.image = image;
        }

        public final void show(ImageView target, Context context) {
            // The suffix test is case-sensitive, so an entry named card.SVG takes the non-SVG
            // path.
            ImageUtils.loadImageBytes(target, image, name.endsWith(".svg"), context);
        }
    }

    public Pack(String name, Resources resources, int rawId) throws IOException {
        this(name, resources.openRawResource(rawId));
    }

    public Pack(String name, File file) throws IOException {
        this(name, new FileInputStream(file));
    }

    private Pack(String name, InputStream stream) throws IOException {
        this.name = name;
        // Closing the ZipInputStream also closes the resource or file stream beneath it, even when
        // reading throws midway.
        try (ZipInputStream zip = new ZipInputStream(stream)) {
            byte[] buffer = new byte[8192];
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                ByteArrayOutputStream image = new ByteArrayOutputStream();
                // read returns -1 at the end of the current entry, which ends the copy; the one
                // 8192-byte buffer is reused for every entry.
                for (int n = zip.read(buffer); n > 0; n = zip.read(buffer)) {
                    image.write(buffer, 0, n);
                }
                cards.add(new Card(entry.getName(), image.toByteArray()));
            }
        }
    }

    public final void attach(Context context) {
        this.view = new ImageView(context);
        // A pack with no entries makes get(0) throw here.
        cards.get(0).show(view, context);
    }

    public final String getName() {
        return this.name;
    }

    public final List<Card> getCards() {
        return this.cards;
    }

    public final ImageView getView() {
        return this.view;
    }
}
