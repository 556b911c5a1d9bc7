/*
 * A BasePage whose lifecycle, loading and back callbacks are all empty. Its only behavior is
 * getTitle, which creates a new AppInfoJson and returns its toString result.
 */
package app.webstore;

import app.web.handler.BasePage;

import com.dorrezo.reader.ui.webstore.c.AppInfoJson;

public class WebStorePage extends BasePage {
    @Override
    public String getTitle() {
        return new AppInfoJson().toString();
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onLoadResult(String event, String id, String method, String msg) {

    }

    @Override
    public void setLoading(boolean loading) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onBack() {

    }
}
