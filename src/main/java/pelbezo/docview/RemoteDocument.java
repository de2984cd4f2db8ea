package pelbezo.docview;

/**
 * A document shared in the meeting.
 */
public class RemoteDocument {
}
