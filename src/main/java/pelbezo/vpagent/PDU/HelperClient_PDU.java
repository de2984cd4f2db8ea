package pelbezo.vpagent.PDU;

import pelbezo.mtmgr.PDU.CMD_PDU_Value;
import pelbezo.mtmgr.PDU.IPVCameraPDU;

/**
 * Between the helper (iVPVideo) process and the VPAgent. Same body as IPVCameraPDU.
 */
public class HelperClient_PDU extends IPVCameraPDU {
    @Override
    public void init() {
        m_Cmd = CMD_PDU_Value.CMD_HelperClient;
    }
}
