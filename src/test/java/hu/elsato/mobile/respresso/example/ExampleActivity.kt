/*
 * The example app's screen: a wrapped context, a bound TextView, action bar title and custom
 * string, tracked by Respresso while it lives.
 */
package hu.elsato.mobile.respresso.example

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.TextView
import hu.elsato.mobile.respresso.live_edit.Respresso

class ExampleActivity : AppCompatActivity() {
    var greeting: String? = null

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(Respresso.wrapContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_example)
        Respresso.with(this).text(R.string.home_title).hint(R.string.home_hint).withAutoUpdate().into(findViewById<TextView>(R.id.title))
        Respresso.with(this).title(R.string.app_title).withAutoUpdate().into(supportActionBar!!)
        Respresso.with(this).string(R.string.greeting).into(null).dataReadyText = { greeting = it }
        Respresso.create(this)
    }

    override fun onDestroy() {
        Respresso.destroy(this)
        super.onDestroy()
    }

    /** What the screen shows, one line each. */
    fun shows() = "title: ${findViewById<TextView>(R.id.title).text}\naction bar: ${supportActionBar!!.title}\ngreeting: $greeting"
}
