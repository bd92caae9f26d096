package unnamed;

// Replies success with no value. The code passes kind 6 only.
public final class SuccessCallback implements Runnable {
    private final g21 result;

    public SuccessCallback(g21 result, int kind) {
        this.result = result;
    }

    @Override
    public final void run() {
        result.c(null);
    }
}
