package pelbezo.vpagent.PDU;

import pelbezo.mtmgr.PDU.CMD_PDU_Value;
import pelbezo.mtmgr.PDU.IPVCameraPDU;

/**
 * Between a camera (iCamera) user and the VPAgent. Same body as IPVCameraPDU.
 */
public class MultiCamera_PDU extends IPVCameraPDU {
    @Override
    public void init() {
        m_Cmd = CMD_PDU_Value.CMD_MultiCamera;
    }
}
