// Stand-in for the obfuscated HTTP helper library's logging interceptor (b.f.c.i.a_2, not served
// by any registry): an okhttp3.Interceptor logging through java.util.logging.
package b.f.c.i;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each call at the chosen level of detail, under its tag, at the chosen log level.
 */
public class a_2 implements Interceptor {
    private final Logger logger;
    private a_3 printLevel = a_3.NONE;
    private Level logLevel = Level.INFO;

    public a_2(String tag) {
        logger = Logger.getLogger(tag);
    }

    /** How much is logged. */
    public void h(a_3 level) {
        printLevel = level;
    }

    /** The log level the lines are written at. */
    public void g(Level level) {
        logLevel = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (printLevel == a_3.NONE) {
            return chain.proceed(request);
        }
        logger.log(logLevel, "--> " + request.method() + " " + request.url());
        if (printLevel != a_3.BASIC) {
            logger.log(logLevel, request.headers().toString());
        }
        long start = System.nanoTime();
        Response response = chain.proceed(request);
        long ms = (System.nanoTime() - start) / 1000000;
        logger.log(logLevel, "<-- " + response.code() + " " + request.url() + " (" + ms + "ms)");
        if (printLevel != a_3.BASIC) {
            logger.log(logLevel, response.headers().toString());
        }
        if (printLevel == a_3.BODY) {
            logger.log(logLevel, response.peekBody(1024 * 1024).string());
        }
        return response;
    }

    /** Detail levels: nothing, request/status lines, plus headers, plus the response body. */
    public enum a_3 {
        NONE, BASIC, HEADERS, BODY
    }
}
