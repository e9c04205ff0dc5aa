/*
 * Opens RespressoActivity either on demand or when a shake is detected with the seismic
 * ShakeDetector started on the activity's sensor manager. isActivityShow is shared state that
 * blocks further shake launches once one has started; nothing in this object clears it again.
 * Each activity's detector runs until stop is called for that activity.
 */
package hu.elsato.mobile.respresso.live_edit.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.hardware.SensorManager
import android.os.Build
import android.os.PowerManager
import com.squareup.seismic.ShakeDetector
import hu.elsato.mobile.respresso.live_edit.activities.RespressoActivity

object SensorUtils {

    internal var isActivityShow = false
    private val detectors = HashMap<Activity, ShakeDetector>()
    @JvmStatic
    fun sensor(context : Activity) {
        val sensorManager: SensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val detector = ShakeDetector(object : ShakeDetector.Listener {
            override fun hearShake() {
                // Shakes are ignored while the screen is off or once the activity has been flagged
                // as shown.
                if (!isActivityShow && isScreenOn(context)) {
                    isActivityShow = true
                    context.startActivity(Intent(context, RespressoActivity::class.java))
                }
            }
        })
        detector.setSensitivity(ShakeDetector.SENSITIVITY_LIGHT)
        detector.start(sensorManager)
        detectors.put(context, detector)?.stop()
    }

    /**
     * Stops the shake detection that sensor started for this activity.
     */
    @JvmStatic
    fun stop(context: Activity) {
        detectors.remove(context)?.stop()
    }

    @JvmStatic
    fun opendialog(context:Activity) {
        context.startActivity(Intent(context, RespressoActivity::class.java))
    }

    private fun isScreenOn(activity : Activity) : Boolean {
        val pm: PowerManager? = activity.getSystemService(Context.POWER_SERVICE) as PowerManager?
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pm!!.isInteractive
        } else {
            pm!!.isScreenOn
        }
    }

}
