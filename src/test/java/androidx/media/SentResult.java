package androidx.media;

/** Keeps what a browser service sends back (Result's constructor is package-private). */
public class SentResult<T> extends MediaBrowserServiceCompat.Result<T> {

    /**
     * Null until the service sends a result.
     */
    public T sent;

    public SentResult() {
        super("test");
    }

    /**
     * Overridable only from androidx.media, hence this class's package.
     */
    @Override
    void onResultSent(T result) {
        sent = result;
    }
}
