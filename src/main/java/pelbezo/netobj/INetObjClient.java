package pelbezo.netobj;

/**
 * A client of the meeting's shared network objects.
 */
public interface INetObjClient {
}
