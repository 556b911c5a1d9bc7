/*
 * Forwards WebView console errors to analytics: each ERROR-level message is serialized with Gson
 * and logged through EventTracker with device, user, network-type and client-IP data, while
 * progress changes get default handling.
 */
package app.web.client;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.utils.AppUtil;
import com.dorrezo.reader.utils.NetworkUtil;
import com.dorrezo.reader.utils.UserSessionUtil;
import com.dorrezo.reader.widget.WebViewProgressBar;

import app.analytics.EventTracker;

public class ConsoleChromeClient extends WebChromeClient {

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
            EventTracker.getInstance().logError(App.getZLAnswerDevice(), new Gson().toJson(consoleMessage), UserSessionUtil.getUserIdString(), NetworkUtil.getNetworkType(App.getInstance().getApplicationContext()), AppUtil.getClientIp()
                    , App.getZlAnswerAppInfo()
            );
        }
        // Returning true marks every message, error or not, as handled, so the WebView does not
        // also write it to its own default log.
        return true;
    }

    /**
     * The progress bar argument is not stored.
     */
    public ConsoleChromeClient(WebViewProgressBar progressBar) {
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }

}
