package pelbezo.netobj;

/**
 * Sends a client's data to the meeting as bulk data of a channel.
 */
public interface NetObjSendData {
    boolean sendData(byte[] data, int channel);
}
