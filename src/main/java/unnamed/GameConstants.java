package unnamed;

/**
 * Named by GameCanvas's overlay code; it holds no constants of its own.
 */
public interface GameConstants {
}
