/*
 * Robolectric tests of image loading, avatar picking and ads. Images load into views placed on a
 * live screen, and checks unwrap Glide's cross-fade through shown. The ad tests compare behaviour
 * before and after installKey makes the purchase check pass.
 */
package games.f2f.decked

import android.app.Activity
import android.content.ContextWrapper
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.PictureDrawable
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.ads.AdManager
import app.image.ImageUtils
import app.model.Avatar
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdSize
import games.f2f.decked.activity.InstructionActivity
import games.f2f.decked.standard.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ImageAdTest {

    /**
     * A minimal 8 by 8 document with one filled rectangle, enough for androidsvg to parse and
     * render.
     */
    private val svg = "<svg xmlns='http://www.w3.org/2000/svg' width='8' height='8'><rect width='8' height='8'/></svg>"

    /** An image view on a screen, so that Glide knows its size. */
    private fun imageView(): ImageView {
        // InstructionActivity only serves as a running host; its content is replaced by the new
        // view.
        val activity = Robolectric.buildActivity(InstructionActivity::class.java).setup().get()
        return ImageView(activity).also { activity.setContentView(it, ViewGroup.LayoutParams(64, 64)) }
    }

    /**
     * PNG is lossless, so the quality argument 100 has no effect and the bytes decode back to the
     * same size.
     */
    private fun png(bitmap: Bitmap) = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()

    @Test
    fun avatarPickedIsShownAndSavedAndALongTapClearsIt() {
        val controller = launchHome()
        val home = controller.get()
        val avatarView = home.findViewById<ImageView>(R.id.avatarView)
        avatarView.performClick()
        // The tap must start a document picker for a result, with request code 42.
        val request = shadowOf(home).nextStartedActivityForResult
        assertEquals(42, request.requestCode)
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
        // The picked file holds the view's own current image, so it is a decodable image without
        // any fixture file.
        val picked = Uri.fromFile(File.createTempFile("avatar", ".png").apply { writeBytes(ImageUtils.imageToBytes(avatarView)) })
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(picked))
        idle()
        // Home must persist a permission on exactly the picked URI, so the saved URI stays
        // readable across launches.
        assertEquals(listOf(picked), home.contentResolver.persistedUriPermissions.map { it.uri })
        assertTrue(avatarView.drawable is BitmapDrawable)
        controller.pause()
        // pause saves the URI's string form, not the image bytes.
        assertEquals(picked.toString(), preferences().getString(app.getString(R.string.avatar_key), null))
        controller.resume()
        avatarView.performLongClick()
        idle()
        controller.pause()
        // After the long tap, the next pause writes an empty avatar value.
        assertEquals("", preferences().getString(app.getString(R.string.avatar_key), null))
    }

    @Test
    fun defaultAvatarRendersTheDrawableAtItsSizeOrFallsBackToThePng() {
        val rendered = ImageUtils.loadBitmapFromResource(app, R.drawable.avatar)
        assertEquals(app.getDrawable(R.drawable.avatar)!!.intrinsicWidth, rendered.width)
        assertEquals(rendered.width, BitmapFactory.decodeStream(Avatar.factory.encodeDefaultAvatar(app).inputStream()).width)
        // A context whose theme lookup throws makes the drawable fail to render, so
        // encodeDefaultAvatar must fall back to the PNG resource.
        val unrenderable = object : ContextWrapper(app) {
            override fun getTheme(): Resources.Theme = throw IllegalStateException()
        }
        val fallback = BitmapFactory.decodeStream(Avatar.factory.encodeDefaultAvatar(unrenderable).inputStream())
        assertEquals(BitmapFactory.decodeResource(app.resources, R.drawable.avatar_png).width, fallback.width)
    }

    @Test
    fun loadImageCropsThroughTheAppsOptions() {
        val view = imageView()
        ImageUtils.loadImage(view, R.drawable.avatar, view.context)
        idle()
        assertTrue(view.drawable is BitmapDrawable)
    }

    @Test
    fun loadImageBytesDecodesPngAndSvg() {
        val png = imageView()
        // false sends the bytes down the bitmap path, true down SvgModule's SVG path.
        ImageUtils.loadImageBytes(png, png(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)), false, png.context)
        val svg = imageView()
        ImageUtils.loadImageBytes(svg, this.svg.toByteArray(), true, svg.context)
        idle()
        assertTrue(png.drawable is BitmapDrawable)
        // shown unwraps the cross-fade, and the software layer proves SvgRequestListener ran.
        assertTrue(shown(svg) is PictureDrawable)
        assertEquals(View.LAYER_TYPE_SOFTWARE, svg.layerType)
    }

    @Test
    fun autoDetectTakesSvgByItsSuffixOnly() {
        // createTempFile reserves a unique name, which is then turned into a directory.
        val dir = File.createTempFile("cards", "").apply { delete(); mkdir() }
        val views = listOf("card.svg", "card.SVG").map { name ->
            imageView().also { ImageUtils.loadImageAutoDetect(it, File(dir, name).apply { writeText(svg) }.path, it.context) }
        }
        idle()
        assertTrue(shown(views[0]) is PictureDrawable)
        assertEquals(View.LAYER_TYPE_SOFTWARE, views[0].layerType)
        // Both files hold the same SVG, but the upper-case suffix is not taken as SVG, so its
        // layer is never changed.
        assertEquals(View.LAYER_TYPE_NONE, views[1].layerType)
    }

    @Test
    fun imageToBytesTakesBitmapsOnly() {
        val view = ImageView(app)
        view.setImageBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
        assertEquals(8, BitmapFactory.decodeStream(ImageUtils.imageToBytes(view).inputStream()).width)
        // A ColorDrawable is not a bitmap, so the conversion must throw with the asserted message.
        view.setImageDrawable(ColorDrawable())
        assertEquals("What type of graphic is this?", assertThrows(Exception::class.java) { ImageUtils.imageToBytes(view) }.message)
    }

    @Test
    fun adsShowUntilTheKeyIsInstalled() {
        val ads = AdManager()
        // The request's AdMob network extras must carry the asserted content rating cap.
        assertEquals("G", ads.createAdRequest().getNetworkExtrasBundle(AdMobAdapter::class.java).getString("max_ad_content_rating"))
        assertSame(AdSize.SMART_BANNER, ads.createBannerAd(app)!!.adSize)
        assertSame(AdSize.MEDIUM_RECTANGLE, ads.createMediumRectangleAd(app)!!.adSize)
        ads.initializeAds(app)
        ads.loadGatherDeckAd(app)
        // Without the key, loading and then showing the gather ad must complete without throwing.
        ads.showGatherDeckAd(app)
        installKey()
        assertNull(ads.createBannerAd(app))
        assertNull(ads.createMediumRectangleAd(app))
        // This is false although no back-pressed ad was ever loaded: with the key installed the
        // purchase check answers before the ad is touched, while adShownBeforeItsLoadThrows shows
        // that the unloaded ad throws without the key.
        assertFalse(ads.showBackPressedAd(app))
    }

    @Test
    fun adShownBeforeItsLoadThrows() {
        // A fresh AdManager reads its lateinit ad before any load has set it, so Kotlin's
        // uninitialized-property exception is thrown.
        assertThrows(UninitializedPropertyAccessException::class.java) { AdManager().showBackPressedAd(app) }
        assertThrows(UninitializedPropertyAccessException::class.java) { AdManager().showGatherDeckAd(app) }
    }
}
