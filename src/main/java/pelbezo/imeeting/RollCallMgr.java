/*
 * Keeps the roll-call count and the local picture folder. startInital sets the folder and, on its
 * first call only, registers one main-thread Handler with the room sink for the start, end and
 * answer-check commands. The handler decodes each buffer and forwards it to the sign-in controller
 * the main screen sets, dropping messages while none is set.
 */
package pelbezo.imeeting;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.nio.ByteBuffer;

import pelbezo.common.VPUtils;
import pelbezo.imeeting.viewcontroller.IRollcallConfirmViewController;
import pelbezo.mtmgr.PDU.CMD_PDU_Value;
import pelbezo.mtmgr.PDU.ReplyNamingResPDU;
import pelbezo.mtmgr.PDU.RequestNamingPDU;

/**
 * Roll call: how many roll calls this meeting had, and where the roll-call pictures are. The room
 * server's roll call start, end and answer check go to the main screen's sign-in layer.
 */
public class RollCallMgr {
    public int m_nTimes = 0;
    public String m_strLocalImgResPath = "";
    // set by the main screen
    public IRollcallConfirmViewController m_RollcallConfirmVC = null;

    private Handler m_ReceivePDUHandler = null;

    private static RollCallMgr _instance = null;

    public static synchronized RollCallMgr getInstance() {
        if (_instance == null) {
            _instance = new RollCallMgr();
        }
        return _instance;
    }

    public void startInital() {
        // The folder is refreshed on every call, but the handler is built and registered only
        // once; later calls return here. MeetingMgr's m_RoomSink must exist by the first call.
        m_strLocalImgResPath = VPUtils.getVPLocalDir("rollcall");
        if (m_ReceivePDUHandler != null) {
            return;
        }
        m_ReceivePDUHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                ByteBuffer buf = (ByteBuffer) msg.obj;
                // Absolute read of the first little-endian short, so the buffer's position is
                // unchanged for decode.
                short cmd = buf.order(java.nio.ByteOrder.LITTLE_ENDIAN).getShort(0);
                if (m_RollcallConfirmVC == null) {
                    return;
                }
                if (cmd == CMD_PDU_Value.CMD_RequestNaming) {
                    RequestNamingPDU pdu = new RequestNamingPDU();
                    if (pdu.decode(buf)) {
                        // Counted only when the request decodes; wTime is in seconds, so 60
                        // becomes 60000 ms.
                        m_nTimes++;
                        m_RollcallConfirmVC.onStartRollcallConfirm(pdu.wTime * 1000);
                    }
                } else if (cmd == CMD_PDU_Value.CMD_RequestEndNaming) {
                    m_RollcallConfirmVC.onEndRollcallConfirm();
                } else {
                    // Any other command is taken as the answer check, the only other one
                    // registered; bResult 1 passes true, any other value false.
                    ReplyNamingResPDU pdu = new ReplyNamingResPDU();
                    if (pdu.decode(buf)) {
                        m_RollcallConfirmVC.onReplyNamingRes(pdu.bResult == 1);
                    }
                }
            }
        };
        RoomSink sink = MeetingMgr.getInstance().m_RoomSink;
        sink.setPDUReceiver(CMD_PDU_Value.CMD_RequestNaming, m_ReceivePDUHandler);
        sink.setPDUReceiver(CMD_PDU_Value.CMD_RequestEndNaming, m_ReceivePDUHandler);
        sink.setPDUReceiver(CMD_PDU_Value.CMD_ReplyNamingRes, m_ReceivePDUHandler);
    }

    public void onLoginOK() {
    }

    public void clearAllInfo() {
        // Only the count resets; the handler stays registered for the next meeting.
        m_nTimes = 0;
    }

    public void leaveMeeting() {
        clearAllInfo();
        if (m_RollcallConfirmVC != null) {
            m_RollcallConfirmVC.leaveMeeting();
        }
    }
}
