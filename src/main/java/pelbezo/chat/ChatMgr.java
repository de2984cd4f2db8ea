/*
 * Process-wide singleton that connects meeting chat to the room connection. startInital registers
 * a main-thread handler for incoming chat PDUs, which decodes each one and passes it to the
 * desktop-capture chat and, while the main activity exists, to its chat view controller.
 * sendChatInfo adds the sender's identity, and for private messages the presenter as recipient,
 * then sends the PDU through the room.
 */
package pelbezo.chat;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.nio.ByteBuffer;

import pelbezo.av.DesktopCaptureMgr;
import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.PrivilegeMgr;
import pelbezo.imeeting.UserMgr;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.mtmgr.PDU.CMD_PDU_Value;
import pelbezo.mtmgr.PDU.ChatPDU;
import pelbezo.mtmgr.PDU.NotifyMeetingActionPDU;

/**
 * The meeting chat: sends public or private messages (to the presenter) with the sender's
 * details, and passes received ones to the main screen's chat part and the desktop-share chat
 * float. Attendees may chat in public with default privilege 1 and in private always.
 */
public class ChatMgr {
    // set by the chat view while a voice message plays
    public Handler m_ReceiveChatVmgHandler = null;

    private boolean m_bPublicChat = false;
    private Handler m_ReceivePDUHandler = null;

    private static ChatMgr _instance = null;

    public static synchronized ChatMgr getInstance() {
        if (_instance == null) {
            _instance = new ChatMgr();
        }
        return _instance;
    }

    public static String getChatImgDir() {
        return VPUtils.getVPLocalDir("chatimg");
    }

    public ChatViewController getVC() {
        return iMeetingApp.getInstance().getIMainActivity() == null ? null : iMeetingApp.getInstance().getIMainActivity().getChatViewController();
    }

    public void startInital() {
        // Repeated calls keep the first handler and register nothing again.
        if (m_ReceivePDUHandler != null) {
            return;
        }
        m_ReceivePDUHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                ChatPDU pdu = new ChatPDU();
                // A PDU that fails to decode is dropped without a log entry.
                if (pdu.decode((ByteBuffer) msg.obj)) {
                    VPLog.logI("chat %d from %s", pdu.getChatIndex(), pdu.getSenderNameWithRole());
                    DesktopCaptureMgr.getInstance().onReceive(pdu);
                    // getVC is null while no main activity exists; the desktop-capture side still
                    // receives the message.
                    if (getVC() != null) {
                        getVC().onReceive(pdu);
                    }
                }
            }
        };
        MeetingMgr.getInstance().m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_Chat_New, m_ReceivePDUHandler);
    }

    public void onLoginOK() {
    }

    public void leaveMeeting() {
        clearAll();
        // Resetting the switch stops private sends from being upgraded to public until
        // switchToPublicChat runs again.
        m_bPublicChat = false;
    }

    public void clearAll() {
        DesktopCaptureMgr.getInstance().clearPublicAll(0);
    }

    public void switchToPublicChat() {
        m_bPublicChat = true;
    }

    public void onNotifyMeetingActionPDU(NotifyMeetingActionPDU pdu) {
        VPLog.logI("meeting action %d by %s", pdu.m_wOptType, pdu.m_strDstNickName);
    }

    public boolean canSendChatPub() {
        return PrivilegeMgr.getInstance().hasTheChangeablePriv(1);
    }

    // no privilege bit governs private chat (bit 2 is the attendees' hands-up)
    public boolean canSendChatPriv() {
        return true;
    }

    public boolean canSendPic() {
        return canSendChatPub() || canSendChatPriv();
    }

    public void sendChatInfo(ChatPDU pdu, boolean bPublic) {
        // A private request becomes public once switchToPublicChat has run and the user holds the
        // public chat privilege. Public requests are never downgraded here, even without that
        // privilege.
        if (!bPublic && m_bPublicChat && canSendChatPub()) {
            bPublic = true;
        }
        pdu.bMessageType = bPublic ? ChatPDU.MSG_TYPE_PUBLIC : 2;
        pdu.PropMap.put(ChatPDU.SENDERWEBID, String.valueOf(MeetingMgr.myWebUserID()));
        pdu.PropMap.put(ChatPDU.SENDERNAME, MeetingMgr.myNickName());
        pdu.PropMap.put(ChatPDU.SENDERROLE, String.valueOf(MeetingMgr.myRole()));
        if (!bPublic) {
            // Private messages go to whoever is presenter at send time, addressed by both web user
            // id and nickname.
            int dwPresenter = UserMgr.getInstance().getPresenterUserID();
            pdu.PropMap.put(ChatPDU.SENDTOWEBID, String.valueOf(UserMgr.getInstance().getWebUserIDByUserID(dwPresenter)));
            pdu.PropMap.put(ChatPDU.DESTUSERNAME, UserMgr.getInstance().getUserNickNameByUserID(dwPresenter));
        }
        MeetingMgr.getInstance().m_Room.sendPDU2(pdu);
    }
}
