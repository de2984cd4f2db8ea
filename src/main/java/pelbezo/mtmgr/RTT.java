package pelbezo.mtmgr;

/**
 * Round-trip time smoothed over the samples (each new sample weighs 1/8), in ms.
 */
public class RTT {
    private int m_nRTT = -1;

    public synchronized void setRTT(int nSample) {
        if (nSample < 0) {
            return;
        }
        m_nRTT = m_nRTT < 0 ? nSample : (m_nRTT * 7 + nSample) / 8;
    }

    // 0 until a sample came
    public synchronized int getRealRTT() {
        return Math.max(m_nRTT, 0);
    }
}
