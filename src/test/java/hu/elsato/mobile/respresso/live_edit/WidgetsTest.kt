/*
 * Tests the live-edit UI under Robolectric. It checks that SensorUtils.opendialog starts
 * RespressoActivity, that the live-edit and QR screens inflate their views, that
 * RespressoSwitchCompat animates its circle, and that RespressoToast builds distinct success and
 * error toasts. Activities are built with buildActivity(...).setup(). The switch animation is
 * driven by advancing the main looper by hand, and the switch's private fields are read by
 * reflection.
 */
package hu.elsato.mobile.respresso.live_edit

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.widget.TextView
import hu.elsato.mobile.respresso.live_edit.activities.QrCodeActivity
import hu.elsato.mobile.respresso.live_edit.activities.RespressoActivity
import hu.elsato.mobile.respresso.live_edit.utils.RespressoToast
import hu.elsato.mobile.respresso.live_edit.utils.SensorUtils
import hu.elsato.mobile.respresso.live_edit.views.RespressoSwitchCompat
import me.dm7.barcodescanner.zxing.ZXingScannerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

class WidgetsTest : LiveEditCase() {

    @Test
    fun opendialogStartsTheLiveEditScreen() {
        val activity = example().get()
        SensorUtils.opendialog(activity)
        // Robolectric records the started intent instead of launching it, so the next started
        // activity can be read back from the shadow.
        assertEquals(RespressoActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun liveEditScreensOpenWithTheirLayouts() {
        val screen = Robolectric.buildActivity(RespressoActivity::class.java).setup().get()
        assertTrue(screen.findViewById<RespressoSwitchCompat>(R.id.connect).text.isNotEmpty())
        assertTrue(screen.findViewById<RespressoSwitchCompat>(R.id.qr_code).text.isNotEmpty())
        assertTrue(screen.findViewById<TextView>(R.id.close).text.isNotEmpty())
        assertEquals("", screen.findViewById<TextView>(R.id.error).text.toString())

        val scanner = Robolectric.buildActivity(QrCodeActivity::class.java).setup().get()
        // The scanner view is the first child of android.R.id.content, so it is set directly as
        // the content view.
        assertTrue(scanner.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) is ZXingScannerView)
    }

    @Test
    fun switchCircleGrowsWhenCheckedAndShrinksWhenUnchecked() {
        val screen = Robolectric.buildActivity(RespressoActivity::class.java).setup().get()
        val switch = screen.findViewById<RespressoSwitchCompat>(R.id.connect)
        // Clearing the listener means the toggles below run nothing the screen attached.
        switch.setOnCheckedChangeListener(null)
        // The bitmap is sized from the laid-out switch; a width or height of zero would make
        // createBitmap throw.
        switch.draw(Canvas(Bitmap.createBitmap(switch.width, switch.height, Bitmap.Config.ARGB_8888)))
        // Reads a private field by name, so renaming mCirclePaint, radius or aimedRadius breaks
        // this test.
        fun field(name: String, of: RespressoSwitchCompat = switch) = RespressoSwitchCompat::class.java.getDeclaredField(name).apply { isAccessible = true }.get(of)
        assertEquals(0xFFC8E6C9.toInt(), (field("mCirclePaint") as Paint).color)
        // A switch built in code without attributes keeps Color.GREEN, while the inflated one has
        // another paint color.
        assertEquals(Color.GREEN, (field("mCirclePaint", RespressoSwitchCompat(screen)) as Paint).color)
        assertTrue(RespressoSwitchCompat(screen, Robolectric.buildAttributeSet().addAttribute(android.R.attr.checked, "true").build()).isChecked)

        switch.isChecked = true
        // Advancing the looper 700 ms lets the animation finish, so radius settles on aimedRadius
        // within 0.01.
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS)
        assertTrue(field("radius") as Float > 100f)
        assertEquals(field("aimedRadius") as Float, field("radius") as Float, 0.01f)

        switch.isChecked = false
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS)
        // Unchecking animates the radius back to zero.
        assertEquals(0f, field("radius") as Float, 0.01f)
    }

    @Test
    fun toastsShowTheirTextOnTheirOwnLayout() {
        RespressoToast.makeSuccessText(app, "Saved").show()
        // getLatestToast returns only the most recent toast, so each view is captured right after
        // its show().
        val success = ShadowToast.getLatestToast().view!!
        RespressoToast.makeErrorText(app, "Failed").show()
        val error = ShadowToast.getLatestToast().view!!
        assertEquals("Saved", success.findViewById<TextView>(R.id.text).text)
        assertEquals("Failed", error.findViewById<TextView>(R.id.text).text)
        // Both backgrounds are ColorDrawables; the two toast kinds differ only in that color.
        assertNotEquals((success.background as ColorDrawable).color, (error.background as ColorDrawable).color)
    }
}
