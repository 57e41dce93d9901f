package unnamed;

/** An error for the screen shown: key is the name of the string resource that tells it. */
public final class ErrorEvent {
    public final String key;

    public ErrorEvent(String key) {
        this.key = key;
    }
}
