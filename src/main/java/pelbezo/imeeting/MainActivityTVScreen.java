package pelbezo.imeeting;

/**
 * The main screen on a TV.
 */
public class MainActivityTVScreen extends MainActivity {
}
