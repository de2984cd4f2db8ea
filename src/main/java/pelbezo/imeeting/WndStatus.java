package pelbezo.imeeting;

/**
 * The status of the synchronised windows.
 */
public class WndStatus {
}
