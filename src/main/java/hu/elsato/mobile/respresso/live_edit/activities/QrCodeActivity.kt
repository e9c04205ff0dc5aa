/*
 * Shows a full-screen camera scanner and hands the first decoded code back to the caller. The
 * scanner view is built once, while the camera runs only between onResume and onPause.
 */
package hu.elsato.mobile.respresso.live_edit.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.google.zxing.Result

import me.dm7.barcodescanner.zxing.ZXingScannerView

class QrCodeActivity : AppCompatActivity(), ZXingScannerView.ResultHandler {

    private var mScannerView: ZXingScannerView? = null

    companion object {
        const val resultKey = "QR_CODE_RESULT"
        const val resourceKey = "RESOURCE_RESULT"
    }

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        mScannerView = ZXingScannerView(this)
        setContentView(mScannerView)
    }

    public override fun onResume() {
        super.onResume()
        // The handler is registered again on every resume, before the camera starts, so each new
        // scan reaches handleResult.
        mScannerView?.setResultHandler(this)
        mScannerView?.startCamera()
    }

    public override fun onPause() {
        super.onPause()
        mScannerView?.stopCamera()
    }

    /**
     * The first result finishes the activity with RESULT_OK, carrying the scanned text and a fixed
     * "localization" resource value.
     */
    override fun handleResult(rawResult: Result?) {
        val intent = Intent()
        intent.putExtra(resultKey, rawResult?.text)
        intent.putExtra(resourceKey, "localization")
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
