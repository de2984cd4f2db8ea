/*
 * Builds and runs the settings (or classroom-privilege) list screen. initOnCreate picks a pad,
 * teacher-phone or phone setup. Each setup wires a close or back control to doExit, fills
 * m_DetailedInfoDataList through initdata, then binds that list to a PullListview via
 * DetailedInfoAdapter in initview. initdata reads the saved camera and audio preferences and packs
 * a snapshot of the camera values. The item-click handler dispatches on which marker key a row map
 * holds, persists choices with setpre, rewrites the camera row maps and refreshes the adapter.
 * isCameraChange later compares the current values against that snapshot, once the hosting
 * activity is finishing.
 */
package pelbezo.imeeting.viewcontroller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pelbezo.av.AVEngine;
import pelbezo.av.IPCameraMgr;
import pelbezo.common.BaseActivity;
import pelbezo.common.PermissionUtil;
import pelbezo.common.PullListview;
import pelbezo.common.VPUtils;
import pelbezo.docview.DocManger;
import pelbezo.imeeting.BeautyFunctionMgr;
import pelbezo.imeeting.ClientComponentSetMgr;
import pelbezo.imeeting.GlobalSetting;
import pelbezo.imeeting.MainActivity;
import pelbezo.imeeting.MainActivityHD;
import pelbezo.imeeting.MainActivityTVScreen;
import pelbezo.imeeting.MainActivityTeacher;
import pelbezo.imeeting.MainActivityTeacherHD;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.R;
import pelbezo.imeeting.UserMgr;
import pelbezo.imeeting.VideoMgr;
import pelbezo.imeeting.VirtualBackgroundMgr;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.vpagent.VPAgentMeetingMgr;

/**
 * DetailedController - 控制详细信息界面
 */
public class DetailedController {

    /*----------------------------- 参数定义 ----------------------------------*/
    public static int CLASS_SETTING = 0;         // 设置界面（默认）
    /**
     * Passed as detailedType. In teacher-phone mode it makes initdata build only privilege rows
     * and sets the title to 课堂权限; in the other modes initdata ignores it.
     */
    public static int CLASS_AUTHORITY = 1;       // 课堂权限

    /**
     * Marker keys for row maps. SEGMENT_TYPE and SEGMENT_ITEM_TYPE tag privilege rows,
     * SEGMENT_ITEM_NAME holds a privilege label, and SEGMENT_NAME holds a section heading such as
     * 摄像头参数设置.
     */
    public static String SEGMENT_TYPE = "SegmentType";
    public static String SEGMENT_NAME = "SegmentName";
    public static String SEGMENT_ITEM_TYPE = "SegmentItemType";
    public static String SEGMENT_ITEM_NAME = "SegmentItemName";

    /**
     * Row keys for camera and audio settings. CAMERA_FRONT and CAMERA_BACK rows store the strings
     * "0" and "1", which the click handler compares against. CAMERA_TYPE and CAMERA_HDMODE_TYPE
     * hold the current selection as an Integer, so the handler can cast them.
     */
    public static String SEGMENT_TYPE_CAMERA = "Camera";
    public static String CAMERA_FRONT = "cameraFront";
    public static String CAMERA_BACK = "cameraBack";
    public static String CAMERA_HDMODE_SMALL = "cameraHDL";
    public static String CAMERA_HDMODE_HIGH = "cameraHDH";
    public static String CAMERA_LED_STATUS = "cameraLED";
    public static String CAMERA_TYPE = "cameraType";
    public static String CAMERA_HDMODE_TYPE = "cameraHDType";
    public static String CAMERA_IPCAMERA = "cameraIPCamera";
    public static String CAMERA_VIRTUAL_BG = "cameraVirtualBg";
    public static String AUDIO_DENOISE_CLOSE = "denoiseClose";
    public static String AUDIO_DENOISE_LOW = "denoiseLow";
    public static String AUDIO_DENOISE_HIGHT = "denoiseHigh";
    public static String AUDIO_AGC_STATUS = "AGCStatus";

    /**
     * Privilege row tags. Every privilege row built by initdata puts SEGMENT_TYPE_PRIV under
     * SEGMENT_TYPE and one ITEM_TYPE_PRIV_* value under SEGMENT_ITEM_TYPE.
     */
    public static String SEGMENT_TYPE_PRIV = "Priv";
    public static String ITEM_TYPE_PRIV_HANDSUP = "PrivHandsUp";
    public static String ITEM_TYPE_PRIV_ASK = "PrivAsk";
    public static String ITEM_TYPE_PRIV_PUBLIC_CHAT = "PrivPublicChat";
    public static String ITEM_TYPE_PRIV_PUBLIC_SELFMIC = "PrivSelfMic";
    public static String ITEM_TYPE_PRIV_HANDWRITING = "HandwritingBoard";
    public static String ITEM_TYPE_PRIV_SCREENSHOT = "Screenshot";
    public static String ITEM_TYPE_PRIV_DENY_RECALL_CHAT = "DenyRecallChat";
    public static String ITEM_TYPE_PRIV_NOTE_DOC = "NoteDoc";

    private int m_cameraType = 0;                                   //0前置摄像头，1后置摄像头
    private int m_cameraHDType = 0;                                 //0 低清，1高清
    private int m_cameraLED = 0;                                    //0 关闭，1打开
    /**
     * m_H264Hw, m_H265 and m_DocCompMode are read from preferences in initdata with default 1, and
     * the public setters change them. Only m_H264Hw and m_H265 feed calCameraInfo, so a change to
     * m_DocCompMode never makes isCameraChange return true.
     */
    private int m_H264Hw = 0;
    private int m_H265 = 0;
    private int m_DocCompMode = 0;
	/**
	 * Packed snapshot from calCameraInfo, taken in initdata. A value of 0 means no snapshot was
	 * taken, or isCameraChange has already consumed it.
	 */
	private int m_oldCameraInfo = 0;
    private int m_DenoiseStatus = 0;                                // 0:关闭 1:低 2:高
    /**
     * Read from the "AGCStatus" preference (default 1); setAGCStatus replaces it and persists the
     * new value.
     */
    private int m_AGCStatus = 0;
    /*----------------------------- 参数及控件定义 -----------------------------*/
    View m_View = null;                                              //样式及所在的详细信息界面布局实例
    CustomActionbar m_actionbar = null;

    private PullListview m_listviewlayout;                      //详细信息界面布局实例
    private DetailedInfoAdapter m_listAdapter;                  //详细信息界面适配器
    /**
     * One map per list row, appended in display order by initdata. initview hands the list to
     * DetailedInfoAdapter, and the click handler looks rows up in it by row id.
     */
    private List<Map<String, Object>> m_DetailedInfoDataList = new ArrayList<Map<String, Object>>();          //详细信息内容数据
    /**
     * The field maps are the same objects that initdata adds to m_DetailedInfoDataList, so the
     * click handler changes a row's selection by writing to the field. The front/back pair and the
     * low/high pair are written together in each branch, so both rows of a pair show the same
     * value.
     */
    private Map<String, Object> m_cameraFontMap = new HashMap<String, Object>();                              //前置摄像头
    private Map<String, Object> m_cameraBackMap = new HashMap<String, Object>();                              //后置摄像头
    private Map<String, Object> m_cameraLEDMap = new HashMap<String, Object>();                               //摄像头补光灯开关
    private Map<String, Object> m_cameraHDLMap = new HashMap<String, Object>();                               //低清
    private Map<String, Object> m_cameraHDHMap = new HashMap<String, Object>();                               //高清
    private Map<String, Object> m_H264HwMap = new HashMap<String, Object>();                                  //H264硬编码
    private Map<String, Object> m_H265Map = new HashMap<String, Object>();                                  //H.265标准
    private Map<String, Object> m_DenoiseStatusCloseMap = new HashMap<String, Object>();                                  //麦克风降噪关闭
    private Map<String, Object> m_DenoiseStatusLowMap = new HashMap<String, Object>();                               //麦克风降噪低
    private Map<String, Object> m_DenoiseStatusHighMap = new HashMap<String, Object>();                               //麦克风降噪高
    private Map<String, Object> m_AGCStatusMap = new HashMap<String, Object>();                               //麦克风AGC

    private Context m_context = null;                           //将context传递过来自用
    private int m_detailedType = CLASS_SETTING;                 //详细信息类型：设置或课堂权限
    /**
     * Counts the optional rows doccompmode, useOpenGLES2, h5ppt and lowflow as initdata adds them;
     * the total goes to the adapter constructor in initview.
     */
    private int m_nExtConfCount = 0;                            //额外项的个数
    /*----------------------------------------------------------------------------
       参数描述: ctx - 上下文环境, detailedType - 详细信息类型
       返回描述: 无
     ----------------------------------------------------------------------------*/
    public DetailedController(Context ctx, int detailedType) {
        // Only stores the arguments; no view or data is built until initOnCreate runs.
        m_context = ctx;
        m_detailedType = detailedType;
    }

    /*----------------------------------------------------------------------------
       功能描述: 详细信息样式初始化，设置布局样式
       参数描述: view - 详细界面所在的布局实例
       返回描述: 无
     ----------------------------------------------------------------------------*/
    public void initOnCreate(View view) {
    	// The view must be stored first, because each setup path below looks up child views in it.
    	m_View = view;
        if (VPUtils.isPadDevice()) {
            initForPad();
        } else {
            if (iMeetingApp.getInstance().isTeacherPhoneMode()) {
                initForTeacherPhone();
            } else {
                initForMobile();
            }
        }
    }

    /**
     * Appends rows and never clears the list, so a second call would add a copy of every row and
     * count the optional rows again. Each row is a single-purpose map whose key (for example
     * "blank", "clean" or SEGMENT_NAME) tells the adapter and the click handler what it is.
     */
    public void initdata(boolean isPad) {
        // Teacher-phone privilege screen: builds only privilege rows plus a trailing blank, then
        // returns.
        if (iMeetingApp.getInstance().isTeacherPhoneMode() && (m_detailedType == CLASS_AUTHORITY)) {
            //举手
            if (GlobalSetting.getInstance().m_clientType == 1) {
                Map<String, Object> privMap = new HashMap<String, Object>();
                privMap.put(SEGMENT_TYPE, SEGMENT_TYPE_PRIV);
                privMap.put(SEGMENT_ITEM_TYPE, ITEM_TYPE_PRIV_HANDSUP);
                privMap.put(SEGMENT_ITEM_NAME, "举手");
                m_DetailedInfoDataList.add(privMap);
            }

            if (ClientComponentSetMgr.getInstance().isComponentShow(256)) {
                Map<String, Object> privMap = new HashMap<String, Object>();
                privMap.put(SEGMENT_TYPE, SEGMENT_TYPE_PRIV);
                privMap.put(SEGMENT_ITEM_TYPE, ITEM_TYPE_PRIV_ASK);
                privMap.put(SEGMENT_ITEM_NAME, "提问");
                m_DetailedInfoDataList.add(privMap);
            }

            Map<String, Object> privMap12 = new HashMap<String, Object>();
            privMap12.put(SEGMENT_TYPE, SEGMENT_TYPE_PRIV);
            privMap12.put(SEGMENT_ITEM_TYPE, ITEM_TYPE_PRIV_DENY_RECALL_CHAT);
            privMap12.put(SEGMENT_ITEM_NAME, "学生撤回聊天消息");
            m_DetailedInfoDataList.add(privMap12);

            //是否聊天权限
            Map<String, Object> privMap2 = new HashMap<String, Object>();
            privMap2.put(SEGMENT_TYPE, SEGMENT_TYPE_PRIV);
            privMap2.put(SEGMENT_ITEM_TYPE, ITEM_TYPE_PRIV_PUBLIC_CHAT);
            privMap2.put(SEGMENT_ITEM_NAME, "公聊");
            m_DetailedInfoDataList.add(privMap2);

            if (GlobalSetting.getInstance().m_clientType == 1) {
                Map<String, Object> privMap3 = new HashMap<String, Object>();
                privMap3.put(SEGMENT_TYPE, SEGMENT_TYPE_PRIV);
                privMap3.put(SEGMENT_ITEM_TYPE, ITEM_TYPE_PRIV_PUBLIC_SELFMIC);
                privMap3.put(SEGMENT_ITEM_NAME, "麦克风");
                m_DetailedInfoDataList.add(privMap3);
            }

            //手写板
            Map<String, Object> privMap4 = new HashMap<String, Object>();
            privMap4.put(SEGMENT_TYPE, SEGMENT_TYPE_PRIV);
            privMap4.put(SEGMENT_ITEM_TYPE, ITEM_TYPE_PRIV_HANDWRITING);
            privMap4.put(SEGMENT_ITEM_NAME, "手写板");
            m_DetailedInfoDataList.add(privMap4);

            //截屏
            Map<String, Object> privMap21 = new HashMap<String, Object>();
            privMap21.put(SEGMENT_TYPE, SEGMENT_TYPE_PRIV);
            privMap21.put(SEGMENT_ITEM_TYPE, ITEM_TYPE_PRIV_SCREENSHOT);
            privMap21.put(SEGMENT_ITEM_NAME, "发送图片");
            m_DetailedInfoDataList.add(privMap21);

            //标注文档
            Map<String, Object> privMap1 = new HashMap<String, Object>();
            privMap1.put(SEGMENT_TYPE, SEGMENT_TYPE_PRIV);
            privMap1.put(SEGMENT_ITEM_TYPE, ITEM_TYPE_PRIV_NOTE_DOC);
            privMap1.put(SEGMENT_ITEM_NAME, "标注文档");
            m_DetailedInfoDataList.add(privMap1);

            // The early return skips preference loading and the snapshot, so m_oldCameraInfo stays
            // 0 and isCameraChange returns false for this screen.
            Map<String, Object> blankMap = new HashMap<String, Object>();
            blankMap.put("blank", "");
            m_DetailedInfoDataList.add(blankMap);
            return;
        }

        if (iMeetingApp.getInstance().isIMeetingMode()) {
            //课堂名称
            String meetingName = MeetingMgr.getInstance().m_meetingInfoForDetailActivity.m_MyMeetingSubject;
            meetingName += "(ID:" + String.valueOf(MeetingMgr.getInstance().m_meetingInfoForDetailActivity.m_iMeetingId) + ")";
            
            String inviteCode = MeetingMgr.getInstance().m_meetingInfoForDetailActivity.m_InviteCode;
            // The invite-code suffix is appended only when the code is non-null and non-empty.
            if (inviteCode != null && !inviteCode.equals("")) {
            	meetingName += "(邀请码:" + MeetingMgr.getInstance().m_meetingInfoForDetailActivity.m_InviteCode + ")";
            }
            
            if (MeetingMgr.getInstance().isMiniClass()) {
                meetingName += "【小班课】";
            }
            
            Map<String, Object> nameMap = new HashMap<String, Object>();
            nameMap.put("className", meetingName);
            m_DetailedInfoDataList.add(nameMap);

            //课堂公告
            Map<String, Object> noticeMap = new HashMap<String, Object>();
            noticeMap.put("classNotice", MeetingMgr.getInstance().m_meetingInfoForDetailActivity.m_strDeclareText);
            m_DetailedInfoDataList.add(noticeMap);

            //姓名ID
            String nickName = MeetingMgr.getInstance().m_meetingInfoForDetailActivity.m_strNickName;
            // The WEBID is appended in parentheses to the nickname, for example "Tom(WEBID:7)".
            String strWebId = "(WEBID:" + MeetingMgr.getInstance().m_meetingInfoForDetailActivity.m_strWebId + ")";
            nickName = nickName + strWebId;
            Map<String, Object> nickNameMap = new HashMap<String, Object>();
            nickNameMap.put("userName", nickName);
            m_DetailedInfoDataList.add(nickNameMap);
        }

        //版本信息
        String strVersion = String.format("%s(sdk%d)" ,VPUtils.getAppVersionName(m_context), Build.VERSION.SDK_INT);
        Map<String, Object> appVersionMap = new HashMap<String, Object>();
        appVersionMap.put("version", strVersion);
        m_DetailedInfoDataList.add(appVersionMap);

        // Skipped when the main activity is the TV-screen one. Otherwise a blank separator and the
        // doc compression row are added, plus the GLES2 row on API 28 (P) or later; each of these
        // optional rows raises m_nExtConfCount.
        if (iMeetingApp.getInstance().m_pMainActivity.getClass() != MainActivityTVScreen.class) {
            Map<String, Object> blankMap1 = new HashMap<String, Object>();
            blankMap1.put("blank", "");
            m_DetailedInfoDataList.add(blankMap1);

            //文档压缩
            Map<String, Object> docCompModeMap = new HashMap<String, Object>();
            docCompModeMap.put("doccompmode", "");
            m_DetailedInfoDataList.add(docCompModeMap);
            ++m_nExtConfCount;

            //采用GLES2渲染(>=android 9.0才提供此功能)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                docCompModeMap = new HashMap<String, Object>();
                docCompModeMap.put("useOpenGLES2", "");
                m_DetailedInfoDataList.add(docCompModeMap);
                ++m_nExtConfCount;
            }
        }

        //H5PPT
        if (GlobalSetting.getInstance().m_clientType == 1 &&
                GlobalSetting.getInstance().m_bH5PPTUseServer &&
                (iMeetingApp.getInstance().isTeacherPhoneMode() ||
                iMeetingApp.getInstance().isTeacherPadMode())) {
            //发送H5PPT文件
            Map<String, Object> h5pptMap = new HashMap<String, Object>();
            // Added only when m_clientType is 1, server-side H5PPT is enabled and the app is in
            // teacher phone or teacher pad mode.
            h5pptMap.put("h5ppt", "");
            m_DetailedInfoDataList.add(h5pptMap);
            ++m_nExtConfCount;
        }

        // Extra blank separator only for a phone in WrfPlayer mode.
        if (!VPUtils.isPadDevice() && iMeetingApp.getInstance().isWrfPlayerMode()) {
            Map<String, Object> blankMap1 = new HashMap<String, Object>();
            blankMap1.put("blank", "");
            m_DetailedInfoDataList.add(blankMap1);
        }

        if (iMeetingApp.getInstance().isCanLowFlow()) {
            Map<String, Object> lowFlowModeMap = new HashMap<String, Object>();
            lowFlowModeMap.put("lowflow", "");
            m_DetailedInfoDataList.add(lowFlowModeMap);
            ++m_nExtConfCount;
            // cacheLowFlow runs whenever the low-flow row is added, before the adapter is created.
            VideoMgr.getInstance().cacheLowFlow();
        }

        //从本地读取摄像头配置
        m_cameraType = iMeetingApp.getInstance().getpreint("cameraType", 0);
        m_cameraHDType = iMeetingApp.getInstance().getpreint("cameraHDType", 0);
        m_cameraLED = iMeetingApp.getInstance().getpreint("cameraLED", 0);
        m_H264Hw = iMeetingApp.getInstance().getpreint("useH264Hw", 1);
        m_H265 = iMeetingApp.getInstance().getpreint("useH265", 1);
        m_DocCompMode = iMeetingApp.getInstance().getpreint("useDocCompMode", 1);
        m_DenoiseStatus = iMeetingApp.getInstance().getpreint("denoiseStatus", 1);
        m_AGCStatus = iMeetingApp.getInstance().getpreint("AGCStatus", 1);

        // 普清模式下强制采用normal模式视频参数
        if (!GlobalSetting.getInstance().m_bHighVideoQuality)
        {
            // In normal-quality courses the in-memory HD type is forced to 0 before the snapshot;
            // the stored preference is left as it was.
            m_cameraHDType = 0;
        }

        // The snapshot reflects the HD override above, so a saved HD value of 1 in a
        // normal-quality course does not count as a change later.
        m_oldCameraInfo = calCameraInfo(m_cameraType, m_cameraHDType, m_cameraLED, m_H264Hw, m_H265);

        // The camera and microphone sections, and the trailing blank, exist only in iMeeting mode.
        if (iMeetingApp.getInstance().isIMeetingMode()) {
            //摄像头配置
            Map<String, Object> segmentMap = new HashMap<String, Object>();
            segmentMap.put(SEGMENT_NAME, "摄像头参数设置");
            m_DetailedInfoDataList.add(segmentMap);
            
        	//pad设备且存在IP摄像头时，加入IP摄像头配置项
        	if (VPUtils.isPadDevice() && IPCameraMgr.getInstance().haveIPVCamera()) {
                // The IP camera entry appears only on pad devices that report an IP camera.
                Map<String, Object> ipcameraMap = new HashMap<String, Object>();
                ipcameraMap.put(CAMERA_IPCAMERA, "");
                m_DetailedInfoDataList.add(ipcameraMap);
            }

            // TV devices get no front/back, virtual-background or LED rows.
            if (!VPUtils.isTVDevice()) {
                //前置摄像头
                m_cameraFontMap.put(CAMERA_TYPE, m_cameraType);
                m_cameraFontMap.put(CAMERA_FRONT, "0");
                m_DetailedInfoDataList.add(m_cameraFontMap);

                //后置摄像头
                m_cameraBackMap.put(CAMERA_TYPE, m_cameraType);
                m_cameraBackMap.put(CAMERA_BACK, "1");
                m_DetailedInfoDataList.add(m_cameraBackMap);

                // 虚拟背景和美颜 - 当存在虚拟背景功能、有操作虚拟背景的权限、或者是美颜版本时加入此选项
                if (((VirtualBackgroundMgr.isSupport() && VirtualBackgroundMgr.getInstance().getVirtualBgPermission() != 0) ||
                        BeautyFunctionMgr.isSupport()) && VPUtils.isPadDevice() && !iMeetingApp.getInstance().isTeacherPadMode()) {
                    // Shown on a pad that is not in teacher-pad mode, when either beauty is
                    // supported, or virtual background is supported with a non-zero permission.
                    final Map<String, Object> virtualBgMap = new HashMap<String, Object>();
                    virtualBgMap.put(CAMERA_VIRTUAL_BG, "");
                    m_DetailedInfoDataList.add(virtualBgMap);
                }

                //摄像头补光灯
                m_cameraLEDMap.put(CAMERA_LED_STATUS, "");
                m_DetailedInfoDataList.add(m_cameraLEDMap);
            }

            // The low/high definition pair is offered only in high-quality courses and not to
            // mini-class attendees.
            if (GlobalSetting.getInstance().m_bHighVideoQuality && !UserMgr.getInstance().isMiniClassAttendee()) {
                //低清
                m_cameraHDLMap.put(CAMERA_HDMODE_TYPE, m_cameraHDType);
                m_cameraHDLMap.put(CAMERA_HDMODE_SMALL, "0");
                m_DetailedInfoDataList.add(m_cameraHDLMap);

                //高清
                m_cameraHDHMap.put(CAMERA_HDMODE_TYPE, m_cameraHDType);
                m_cameraHDHMap.put(CAMERA_HDMODE_HIGH, "1");
                m_DetailedInfoDataList.add(m_cameraHDHMap);
            }

            //H264硬编码
            m_H264HwMap.put("useH264Hw", "");
            // The H.264 and H.265 rows are added in iMeeting mode even on TV devices.
            m_DetailedInfoDataList.add(m_H264HwMap);

            //H.265标准
            m_H265Map.put("useH265", "");
            m_DetailedInfoDataList.add(m_H265Map);

            // Microphone section, not on TV devices. The three denoise rows correspond to
            // setDenoiseStatus(0), (1) and (2) in the click handler.
            if (!VPUtils.isTVDevice()) {
                //麦克风
                Map<String, Object> segmentMap_m = new HashMap<String, Object>();
                segmentMap_m.put(SEGMENT_NAME, "麦克风参数设置");
                m_DetailedInfoDataList.add(segmentMap_m);

                //声音自动增益控制
                m_AGCStatusMap.put(AUDIO_AGC_STATUS, "");
                m_DetailedInfoDataList.add(m_AGCStatusMap);

                //麦克风降噪
                //关闭
                m_DenoiseStatusCloseMap.put(AUDIO_DENOISE_CLOSE, "");
                m_DetailedInfoDataList.add(m_DenoiseStatusCloseMap);
                //低
                m_DenoiseStatusLowMap.put(AUDIO_DENOISE_LOW, "");
                m_DetailedInfoDataList.add(m_DenoiseStatusLowMap);
                //高
                m_DenoiseStatusHighMap.put(AUDIO_DENOISE_HIGHT, "");
                m_DetailedInfoDataList.add(m_DenoiseStatusHighMap);
            }

            Map<String, Object> blankMap2 = new HashMap<String, Object>();
            blankMap2.put("blank", "");
            m_DetailedInfoDataList.add(blankMap2);
        }

        //清理临时文件
        Map<String, Object> cleanMap = new HashMap<String, Object>();
        // The clean-temporary-files row and a final blank end every path except the privilege
        // screen.
        cleanMap.put("clean", "");
        m_DetailedInfoDataList.add(cleanMap);
        
        Map<String, Object> blankMap3 = new HashMap<String, Object>();
        blankMap3.put("blank", "");
        m_DetailedInfoDataList.add(blankMap3);
    }

    /*----------------------------------------------------------------------------
       功能描述: 详细信息界面内容初始化
       参数描述: 无
       返回描述: 无
     ----------------------------------------------------------------------------*/
    private void initview() {

        //详细信息界面list初始化
        m_listviewlayout = (PullListview) m_View.findViewById(R.id.detailed_info_list);
        // initview must run after initdata, because the adapter is built from the row list and
        // m_nExtConfCount as they stand now. The click listener is attached last.
        m_listAdapter = new DetailedInfoAdapter(m_context, m_DetailedInfoDataList, this, m_nExtConfCount);
        m_listviewlayout.setAdapter(m_listAdapter);
        m_listAdapter.onNotifyDataSetChanged();
        onItemClickListener();
    }

    /*----------------------------------------------------------------------------
       功能描述: 用于pad端详细信息初始化
       参数描述: 无
       返回描述: 无
      ----------------------------------------------------------------------------*/
    private void initForPad() {

        //pad端标题栏设置
        ImageView btn = (ImageView) m_View.findViewById(R.id.detailed_closetbtn);
        // The pad layout has its own close button instead of an actionbar. This path does not
        // check m_pDetailedInfoActivity for null.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doExit();
            }
        });

        //初始化数据
        this.initdata(true);

        //初始化内容
        initview();
    }

    /*----------------------------------------------------------------------------
       功能描述: 用于教师端的详细信息初始化
       参数描述: 无
       返回描述: 无
    ----------------------------------------------------------------------------*/
    private void initForTeacherPhone() {

        // Without the detail activity nothing is built: no data, no adapter and no click listener.
        if (iMeetingApp.getInstance().m_pDetailedInfoActivity == null)
            return;

        //获取显示标题
        String title = "设置";
        // Any type other than CLASS_AUTHORITY keeps the title 设置.
        if (m_detailedType == CLASS_SETTING) {
            title = "设置";
        }
        else {
            if (m_detailedType == CLASS_AUTHORITY) {
                title = "课堂权限";
            }
        }

        //设置actionbar布局
        m_actionbar = new CustomActionbar(iMeetingApp.getInstance().m_pDetailedInfoActivity, MainActivityTeacher.class, R.id.detailed_info_actionBarContainer, 3, title);
        m_actionbar.setActionbar(1);

        //返回按钮
        m_actionbar.setBackCtrlListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doExit();
            }
        });

        //初始化数据
        this.initdata(false);

        //初始化内容
        initview();
    }
    /*----------------------------------------------------------------------------
       功能描述: 用于手机端详细信息初始化
       参数描述: 无
       返回描述: 无
    ----------------------------------------------------------------------------*/
    private void initForMobile() {

        // Same guard as the teacher path. Here the title is always 设置, whatever the detailed type.
        if (iMeetingApp.getInstance().m_pDetailedInfoActivity == null)
            return;

        //获取显示标题
        String title = "设置";

        //设置actionbar布局
        m_actionbar = new CustomActionbar(iMeetingApp.getInstance().m_pDetailedInfoActivity, MainActivity.class, R.id.detailed_info_actionBarContainer, 3, title);
        m_actionbar.setActionbar(1);

        //返回按钮
        m_actionbar.setBackCtrlListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doExit();
            }
        });

        //初始化数据
        this.initdata(false);

        //初始化内容
        initview();
    }

    /*----------------------------------------------------------------------------
       功能描述: 根据页面实现类对应跳出相应的activity
       参数描述: 无
       返回描述: 无
     ----------------------------------------------------------------------------*/
    public void doExit() {

        // On pads the main activity is told the detail screen is closing before this screen's own
        // activity (m_context) is finished. A main activity of any other class leaves the screen
        // open.
        if (VPUtils.isPadDevice()) {
        	
            if (iMeetingApp.getInstance().m_pMainActivity == null)
                return;
            if (iMeetingApp.getInstance().m_pMainActivity.getClass() == MainActivityHD.class) {
                MainActivityHD mainActivity = (MainActivityHD)iMeetingApp.getInstance().m_pMainActivity;
                if (mainActivity == null)
                    return;

                // fromDetailedBack runs before finish, so the main activity reacts while the
                // detail activity still exists.
                mainActivity.fromDetailedBack();
                ((Activity) m_context).finish();
                ((Activity) m_context).overridePendingTransition(BaseActivity.m_activityCloseExitAnimation, BaseActivity.m_activityCloseEnterAnimation);
            }else if (iMeetingApp.getInstance().m_pMainActivity.getClass() == MainActivityTeacherHD.class) {
                MainActivityTeacherHD mainActivity = (MainActivityTeacherHD)iMeetingApp.getInstance().m_pMainActivity;
                if (mainActivity == null)
                    return;

                mainActivity.fromDetailedBack();
                ((Activity) m_context).finish();
                ((Activity) m_context).overridePendingTransition(BaseActivity.m_activityCloseExitAnimation, BaseActivity.m_activityCloseEnterAnimation);
            }else if (iMeetingApp.getInstance().m_pMainActivity.getClass() == MainActivityTVScreen.class) {
                MainActivityTVScreen mainActivity = (MainActivityTVScreen)iMeetingApp.getInstance().m_pMainActivity;
                if (mainActivity == null)
                    return;

                mainActivity.fromDetailedBack();
                ((Activity) m_context).finish();
                ((Activity) m_context).overridePendingTransition(BaseActivity.m_activityCloseExitAnimation, BaseActivity.m_activityCloseEnterAnimation);
            }
        } else {
        	// On phones the globally registered detail activity is finished with a slide-right
        	// animation instead of m_context.
        	if (iMeetingApp.getInstance().m_pDetailedInfoActivity != null) {
                iMeetingApp.getInstance().m_pDetailedInfoActivity.finish();
                iMeetingApp.getInstance().m_pDetailedInfoActivity.overridePendingTransition(R.anim.vp_push_right_out, R.anim.vp_push_right_in);
        	}
        }
    }

    /*----------------------------------------------------------------------------
       功能描述:详细信息界面各项响应动作
       参数描述: 无
       返回描述: 无
     ----------------------------------------------------------------------------*/
    private void onItemClickListener() {
        m_listviewlayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The row id is used as the list index, so the adapter's item id for a row must
                // equal its position in m_DetailedInfoDataList.
                Map<String, Object> selfMap = m_DetailedInfoDataList.get((int) id);

                //点击前置摄像头时
                if (selfMap.get(CAMERA_FRONT) != null && selfMap.get(CAMERA_FRONT).toString().compareTo("0") == 0) {
                    // The camera switches and is persisted only when the back camera is current;
                    // clicking the already-selected row just rewrites the same value.
                    if ((Integer) selfMap.get(CAMERA_TYPE) == 1) {
                        m_cameraType = 0;
                        iMeetingApp.getInstance().setpre("cameraType", m_cameraType);
                    }
                    m_cameraFontMap.put(CAMERA_TYPE, m_cameraType);
                    m_cameraBackMap.put(CAMERA_TYPE, m_cameraType);
                }
                //点击后置摄像头时
                else if (selfMap.get(CAMERA_BACK) != null && selfMap.get(CAMERA_BACK).toString().compareTo("1") == 0) {
                    if ((Integer) selfMap.get(CAMERA_TYPE) == 0) {
                        m_cameraType = 1;
                        iMeetingApp.getInstance().setpre("cameraType", m_cameraType);
                    }
                    m_cameraFontMap.put(CAMERA_TYPE, m_cameraType);
                    m_cameraBackMap.put(CAMERA_TYPE, m_cameraType);
                }

                //虚拟背景，美颜，滤镜
                if (selfMap.get(CAMERA_VIRTUAL_BG) != null) {
                    // Without camera permission a dialog is shown. With permission, the screen
                    // opens only while local video is neither unknown nor uninstalled, no
                    // virtual-background activity is already started, and the device is a pad.
                    if (!PermissionUtil.getCameraPermissionResult()) {
                        iMeetingApp.getInstance().dialogBox("请在手机或Pad的应用权限管理中打开APP的摄像头权限。");
                    }
                    else {
                        //只能在打开摄像头后进入
                        UserMgr.UserMediaState videoState = UserMgr.getInstance().getVideoState(0);
                        if (videoState != UserMgr.UserMediaState.STATE_UNKNOWN
                                && videoState != UserMgr.UserMediaState.STATE_UNINSTALLED
                                && !VirtualBackgroundMgr.getInstance().getActivityStarted())
                        {
                            if (VPUtils.isPadDevice()) {
                                final Intent intent = new Intent(m_context, VirtualBackgroundActivityHD.class);
                                final Activity parentActivity = (Activity) m_context;
                                // The parent activity is registered with VirtualBackgroundMgr
                                // before the new activity starts.
                                VirtualBackgroundMgr.getInstance().setParentActivity(parentActivity);
                                parentActivity.startActivity(intent);
                                parentActivity.overridePendingTransition(BaseActivity.m_activityCloseExitAnimation, BaseActivity.m_activityCloseEnterAnimation);
                            }
                        }
                    }
                }

                //IP摄像头配置
                if (selfMap.get(CAMERA_IPCAMERA) != null) {
                    // TV devices whose agent reports the original camera open the TV variant;
                    // every other device opens the HD variant.
                    final Intent intent = new Intent(m_context, VPUtils.isTVDevice() && VPAgentMeetingMgr.getInstance().isiVPVideoOriCamera()?  IPCameraActivityTV.class:IPCameraActivityHD.class);
                    final Activity parentActivity = (Activity)m_context;
                    parentActivity.startActivity(intent);
                    parentActivity.overridePendingTransition(BaseActivity.m_activityCloseExitAnimation, BaseActivity.m_activityCloseEnterAnimation);
                }

                //点击低清模式
                if (selfMap.get(CAMERA_HDMODE_SMALL) != null && selfMap.get(CAMERA_HDMODE_SMALL).toString().compareTo("0") == 0) {
                    // Mirrors the camera toggle: low definition is persisted only when high was
                    // current.
                    if ((Integer) selfMap.get(CAMERA_HDMODE_TYPE) == 1) {
                    	m_cameraHDType = 0;
                        iMeetingApp.getInstance().setpre("cameraHDType", m_cameraHDType);
                    }
                    m_cameraHDLMap.put(CAMERA_HDMODE_TYPE, m_cameraHDType);
                    m_cameraHDHMap.put(CAMERA_HDMODE_TYPE, m_cameraHDType);
                }
                //点击高清模式
                else if (selfMap.get(CAMERA_HDMODE_HIGH) != null && selfMap.get(CAMERA_HDMODE_HIGH).toString().compareTo("1") == 0) {
                    // Switching to high definition is refused with a tip in normal-quality
                    // courses, so m_cameraHDType stays 0 and both rows keep showing low.
                    if ((Integer)selfMap.get(CAMERA_HDMODE_TYPE) == 0) {
                        if (!GlobalSetting.getInstance().m_bHighVideoQuality) {
                            iMeetingApp.getInstance().showAppTips("抱歉，当前课程不支持高清视频模式");
                        } else {
                            m_cameraHDType = 1;
                            iMeetingApp.getInstance().setpre("cameraHDType", m_cameraHDType);
                        }
                    }
                    m_cameraHDLMap.put(CAMERA_HDMODE_TYPE, m_cameraHDType);
                    m_cameraHDHMap.put(CAMERA_HDMODE_TYPE, m_cameraHDType);
                }

                if (selfMap.get("clean") != null) {
                    // cleanAllTmpFiles returns the number of deleted files; for example, 3
                    // produces the tip "已删除了3个临时文件".
                    int nRet = iMeetingApp.getInstance().cleanAllTmpFiles();
                	String strParm = String.format("已删除了%d个临时文件", nRet);
                    iMeetingApp.getInstance().showAppTips(strParm);
                }

                // Denoise rows map to 0 (off), 1 (low) and 2 (high); setDenoiseStatus persists the
                // value and applies it to the live engine.
                if (selfMap.get(AUDIO_DENOISE_CLOSE) != null) {
                    setDenoiseStatus(0);
                } else if (selfMap.get(AUDIO_DENOISE_LOW) != null) {
                    setDenoiseStatus(1);
                } else if (selfMap.get(AUDIO_DENOISE_HIGHT) != null) {
                    setDenoiseStatus(2);
                }

                // The adapter is refreshed after every click, even when no branch matched the row.
                m_listAdapter.onNotifyDataSetChanged();
            }
        });
    }

    /**
     * These setters only change the in-memory value; the packed comparison in isCameraChange picks
     * it up.
     */
    public void setH264Hw(int H264Hw) {
        m_H264Hw = H264Hw;
    }

    public void setH265(int H265) {
        m_H265 = H265;
    }

    public void setDocCompMode(int docCompMode) {
        m_DocCompMode = docCompMode;
        // DocManger is told to re-check the compression mode right after the field changes.
        DocManger.getInstance().checkDocCompModeChange();
    }

    public void setCameraLED(int cameraLED) {
        m_cameraLED = cameraLED;
    }


    public boolean isCameraChange() {
    	// No snapshot (privilege screen) or one already consumed means no change is reported.
    	if (m_oldCameraInfo == 0)
    		return false;
    	
        // Reports changes only while the hosting activity is finishing, so checks made while the
        // screen is still open return false without consuming the snapshot.
        if (!((Activity)m_context).isFinishing()) {
        	return false;
        }

        boolean bRet = m_oldCameraInfo != calCameraInfo(m_cameraType, m_cameraHDType, m_cameraLED, m_H264Hw, m_H265);
        // The snapshot is cleared, so only the first call after finishing can return true.
        // Example: snapshot 7 (front, low, LED off, H.264 and H.265 on); switching to the back
        // camera gives 71, so this call returns true and later calls return false.
        m_oldCameraInfo = 0;
        return bRet;
    }

    /**
     * The value is stored and persisted even when no AV engine exists yet; the engine gets it only
     * if one is currently present.
     */
    public void setDenoiseStatus(int DenoiseStatus) {
        m_DenoiseStatus = DenoiseStatus;
        iMeetingApp.getInstance().setpre("denoiseStatus", m_DenoiseStatus);
        AVEngine avEngine = MeetingMgr.getInstance().m_avEngine;
        if (avEngine != null) {
            avEngine.SetAudioDenoiseStatus(DenoiseStatus);
        }
    }

    /**
     * Same pattern as setDenoiseStatus: store, persist under "AGCStatus", then apply only if an AV
     * engine exists.
     */
    public void setAGCStatus(int AGCStatus) {
        m_AGCStatus = AGCStatus;
        iMeetingApp.getInstance().setpre("AGCStatus", m_AGCStatus);
        AVEngine avEngine = MeetingMgr.getInstance().m_avEngine;
        if (avEngine != null) {
            avEngine.SetAudioAGCStatus(AGCStatus);
        }
    }

    // 将摄像头相关配置压缩为一个整数，最低位恒为1以区别于未初始化的0
    private int calCameraInfo(int type, int HDType, int LED, int H264Hw, int H265) {
    	// Bit layout: type at bit 6, HD type at bit 4, LED at bit 3, H.264 at bit 2, H.265 at bit
    	// 1. Example: back camera, low definition, LED on, both codecs on gives 64|0|8|4|2|1 = 79.
    	return (type << 6) | (HDType << 4) | (LED << 3) | (H264Hw << 2) | (H265 << 1) | 1;
    }
}
