package unnamed;

// Replies an install failure with the exception's message.
public final class ErrorCallback implements Runnable {
    private final g21 result;
    private final Exception exception;

    public ErrorCallback(g21 result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    @Override
    public final void run() {
        result.b("install_failed", exception.getMessage(), null);
    }
}
