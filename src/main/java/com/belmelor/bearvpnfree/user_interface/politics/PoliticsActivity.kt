/*
 * Shows a privacy policy page in a WebView, with a toolbar back button and a retry panel. Three
 * views switch visibility: the progress bar while loading, the WebView on success and the retry
 * panel on error. onReceivedError shows the retry panel. onPageFinished shows the page unless that
 * panel is visible. The retry button hides both and calls load() again.
 */
package com.belmelor.bearvpnfree.user_interface.politics

import android.os.Bundle
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.belmelor.bearvpnfree.R
import com.belmelor.bearvpnfree.user_interface.BaseActivity

class PoliticsActivity : BaseActivity(R.layout.activity_politics) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<TextView>(R.id.tvTitle).setText(R.string.privacy)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }
        // Hiding llRetry before load() matters because onPageFinished checks its visibility. If
        // the panel stayed visible, the page would stay hidden even after a successful reload.
        findViewById<Button>(R.id.btnRetry).setOnClickListener {
            findViewById<WebView>(R.id.webView).visibility = View.INVISIBLE
            findViewById<LinearLayout>(R.id.llRetry).visibility = View.INVISIBLE
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            load()
        }
        // loadWithOverviewMode zooms the page out so its full width fits the WebView.
        findViewById<WebView>(R.id.webView).settings.loadWithOverviewMode = true
        findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                super.onReceivedError(view, request, error)
                // This runs for a failed request of any resource on the page, not only the main
                // document, so one failing image also switches to the retry panel.
                findViewById<WebView>(R.id.webView).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.llRetry).visibility = View.VISIBLE
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
            }

            // This callback also runs after a failed load: the retry panel that onReceivedError
            // showed then stays, and only a load without errors shows the page.
            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                if (findViewById<LinearLayout>(R.id.llRetry).visibility == View.VISIBLE) return
                findViewById<WebView>(R.id.webView).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.llRetry).visibility = View.INVISIBLE
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
            }
        }
        load()
    }

    /**
     * Shared by onCreate and the retry button, and it always loads the same fixed address.
     */
    private fun load() {
        findViewById<WebView>(R.id.webView).loadUrl("https://privacy.example/policy")
    }
}
