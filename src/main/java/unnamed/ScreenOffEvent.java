package unnamed;

/**
 * Posted on the EventBus when the screen turns off.
 */
public class ScreenOffEvent {
}
