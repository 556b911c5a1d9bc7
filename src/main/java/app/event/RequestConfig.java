/*
 * The constructor takes a URL, two timeouts and a retry flag, storing none of them.
 */
package app.event;

public class RequestConfig {

    public RequestConfig(String url, long nTimeOut, long cTimeOut, boolean retry) {

    }

}
