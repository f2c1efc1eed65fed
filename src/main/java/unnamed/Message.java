package unnamed;

/**
 * One queued message; postMessage fills text and renderScene shows it.
 */
public final class Message {
    public String text;
}
