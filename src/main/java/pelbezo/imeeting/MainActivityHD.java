package pelbezo.imeeting;

/**
 * The main screen on a pad.
 */
public class MainActivityHD extends MainActivity {
}
