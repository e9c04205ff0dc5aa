/*
 * The example app's part: switches the live editing on when the app starts.
 */
package hu.elsato.mobile.respresso.example

import android.app.Application
import hu.elsato.mobile.respresso.live_edit.Respresso

class ExampleApp : Application() {
    override fun onCreate() {
        super.onCreate()
        Respresso.init(this)
    }
}
