/*
 * Manages IP cameras for the meeting client. ONVIF device discovery and RTSP URL lookup run on one
 * background thread at a time, and each result is posted to a main-looper handler that updates the
 * camera screen and caches URLs by index. One camera's URL, login and on/off state are kept in the
 * "IPCamera" SharedPreferences file, alongside a fixed list of six named sub-cameras stored as a
 * JSON array. Remote IPVCamera PDUs are handled one at a time: the one in progress sits in
 * m_lastReceivedPDU, later ones wait in a queue, and each is answered by sendIPVCameraPDUAck when
 * its work finishes or after a 5-second fallback. Playback outcomes arrive as broadcasts 611 and
 * 612 through the SyncMgr station.
 */
package pelbezo.av;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelbezo.common.BaseActivity;
import pelbezo.common.TfxStr;
import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.SyncMgr;
import pelbezo.imeeting.UserMgr;
import pelbezo.imeeting.UserStatusMgr;
import pelbezo.imeeting.VideoMgr;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.imeeting.viewcontroller.IPCameraActivity;
import pelbezo.mtmgr.PDU.IPVCameraPDU;

public class IPCameraMgr implements SyncMgr.IMsgStation{
	private static final String IPCConfigKey = 			"IPCamera";
	private static final String IPCConfigUrlKey	= 		"IPCameraUrl";
	private static final String IPCConfigUserKey = 		"IPCameraUser";
	private static final String IPCConfigPasswordKey = 	"IPCameraPwd";
	private static final String IPCConfigDevNameKey =   "IPCameraDevName";
	private static final String IPCConfigUsingKey = 	"IPCameraUsing";
	private static final String IPCConfigAudioKey = 	"IPCameraAudio";
	private static final String IPCConfigCameraType = 	"IPCameraType";
	/**
	 * Get-URL error codes that the result handler turns into readable tips; 0 means success, and
	 * any other code is shown as a bare number.
	 */
	private static final int ERR_ADDURL_UNKNOW = -1;
	private static final int ERR_ADDURL_AUTHORIZED = -2;
	private static IPCameraMgr _instance;
	/**
	 * Lazily creates the single instance, so the first call also runs the constructor's broadcast
	 * registration and sub-camera reconciliation.
	 */
	public static IPCameraMgr getInstance(){
		if(_instance==null){
			_instance = new IPCameraMgr(); 
		}
		return _instance;
	}
	public static String joinUserInfoToUrl(String url,String user,String pwd){
		if(!user.isEmpty() && url.length()>7 && url.substring(0,7).equals("rtsp://"))
			return "rtsp://"+user+":"+pwd+"@"+url.substring(7);
		return url;
	}
	
	/**
	 * Reads the IPVCamera start parameter: "1" enables, "2" enables only for the meeting manager,
	 * and "0" or any other value disables.
	 */
	public static boolean haveIPVCamera(){		
		String type = MeetingMgr.getInstance().getStartParam("IPVCamera");
		if(type.equals("0")){
			return false;
		}else if(type.equals("1")){
			return true;
		}else if(type.equals("2")){
			return UserMgr.getInstance().isManager();
		}
		return false;
	}
	/**
	 * Discovery runs m_runDiscovery on a fresh m_threadDiscovery, which hands the device array to
	 * m_handlerDiscovery on the main thread.
	 */
	private Handler m_handlerDiscovery=null;
	private Thread m_threadDiscovery = null;
	private Runnable m_runDiscovery = null;
	
	private Object m_syncobj = new Object();
	private Handler m_handlerGetUrl = null;
	private Thread m_threadGetUrl = null;
	private Runnable m_runGetUrl = null;
	/**
	 * Index of the URL lookup in progress; volatile because the worker thread reads it while the
	 * PDU code compares it against a new request.
	 */
	private volatile int m_idxGetUrl = -1;
	
	/**
	 * Login used by the URL worker, set in startGetUrl before the thread starts.
	 */
	private String m_user = "";
	private String m_pwd = "";
	
	/**
	 * Local IP addresses collected by startDiscovery and read once by the discovery worker.
	 */
	private String m_ips = "";
	
	/**
	 * Names from the last discovery. This is null until one completes, and it is sent in chunks as
	 * the reply to a list request.
	 */
	private ArrayList<String> m_deviceList = null;
	
	/**
	 * RTSP URLs found so far, keyed by the index passed to startGetUrl; the map is emptied at each
	 * new discovery.
	 */
	private Map<Integer,String> m_urlMap = new HashMap<Integer, String>();
	
	/**
	 * Settings of a play request in flight. They are written to preferences only when broadcast
	 * 611 reports success, and m_waitingPlay blocks further play or stop calls until 611 or 612
	 * arrives.
	 */
	private boolean m_waitingPlay = false;
	private String  m_waitingPlayUrl = "";
	private String  m_waitingPlayUser = "";
	private String  m_waitingPlayPwd = "";
	private String  m_waitingPlayDev = "";
	private boolean m_waitingPlayAudio = false;
	
	/**
	 * Camera screen that was active when the lookup began; the result handler compares against it
	 * to detect that the screen was replaced meanwhile.
	 */
	private IPCameraActivity m_activityLastGetUrl = null;
	
	/**
	 * PDUs received while another still awaits its reply; sendIPVCameraPDUAck processes them in
	 * arrival order.
	 */
	private Queue<IPVCameraPDU> m_queIPVCameraPDU = new LinkedList<IPVCameraPDU>();
	/**
	 * The PDU being handled. Non-null means a reply is still owed, so new PDUs must queue.
	 */
	private IPVCameraPDU m_lastReceivedPDU = null;
	/**
	 * Error code from the latest URL lookup. It is set only while the get-url handler builds its
	 * reply and is 0 otherwise.
	 */
	private int m_iLastGetUrlErrorCode = 0;
	/**
	 * Main-thread handler whose delayed what=0 message forces the reply if no result arrives in
	 * time.
	 */
	private Handler m_handlerSendIPVCameraPDUAck = null;
	
	/**
	 * Fixed identities of the six sub-cameras, index-aligned with SubCameraNames; the last entry
	 * is the blackboard camera that isBlackboardCamera matches.
	 */
	private static final String SubCameraBlackboardGUID = "6365AF09D2A24bddBB6A8D1DDA8A289A";
	private static final String[] SubCameraGUIDs = {"CF32288B14CB4903BA0DE09D64C8E0B1",
											"BF5E1B96433042ac9EE3497673C49F93",
											"85E661C3CDA34049BB3F0BF5D7C92256",
											"666CDB0F0552444e92620689D06399B2",
											"49FCE8BCB14846e9B19B7069E2F665AB",
											SubCameraBlackboardGUID
	};
	/**
	 * Display names in the same order as SubCameraGUIDs. The stored list is rebuilt in this order,
	 * and updateCameraInfo and querySubCameraPath3 match on these exact strings.
	 */
	private final static String[] SubCameraNames = {
		"导播","教师跟踪","学生跟踪","教师全景","学生全景","板书"
	};
		
	/**
	 * One stored sub-camera entry; every field except bFree and ipvCamera is saved to and loaded
	 * from the JSON list.
	 */
	public static class IPCInfo {
		public String name = ""; // 摄像头名称, 如 教师跟踪
		public String guid = "";
		public String url = "";  // rtsp url
		public String user = ""; // 登录用户名
		public String pwd = "";  // 登录的密码
		public String devUrl = "";
		public boolean audio = false;
		public boolean ipvCamera = false;
		public boolean bFree = true; // 摄像头没有被使用
		
		/**
		 * URL with credentials spliced in by joinUserInfoToUrl, as used for the six-path list and
		 * the URL-present checks.
		 */
		public String getFullUrl(){
			return joinUserInfoToUrl(url, user, pwd);
		}
		// rtsp地址的路径为通道号时只取主机部分, 否则返回完整地址
		public String getDomain(){
			String domain = url;
			if(url.substring(0, Math.min(url.length(),7)).equals("rtsp://")){
				domain = url.substring(7);
				int i = domain.indexOf("/");
				if(i>=0){
					String subfix = domain.substring(i+1).trim();
					domain = domain.substring(0,i);
					if(!subfix.matches("ch[1-4]") && !subfix.matches("stream[1-4]") && !subfix.matches("[1-4]")){
						domain = url;
					}
				}
			}
			return domain;
		}
	}
	/**
	 * In-memory copy of the sub-camera list; the instance methods lock on it for every access.
	 */
	private List<IPCInfo> m_ipscInfos = new ArrayList<IPCInfo>();
	
	/**
	 * Camera settings used for PDU-driven play and config replies. They are loaded from the saved
	 * single-camera config at start and replaced, in memory only, by CommandID 5.
	 */
	private String m_pduUserName = "";
	private String m_pduPassword = "";
	private String m_pduUrl = "";
	
	/**
	 * Registers for broadcasts, reconciles the stored sub-camera list with the fixed six, then
	 * builds the handlers and workers that later calls depend on. Every handler uses the main
	 * looper, so results reach the UI and PDU code on one thread.
	 */
	private IPCameraMgr(){
		SyncMgr.getInstance().registerMsgStation(this);
		
		checkAndGenSubCameraConfig();
		
		m_handlerDiscovery = new Handler(Looper.getMainLooper())  {
	        @Override  
	        public void handleMessage(Message msg)   
	        {
	        	// Copies the discovered names into a fresh list, replacing any earlier result.
	        	m_deviceList = new ArrayList<String>(Arrays.asList((String[])msg.obj));
	        	
	        	IPCameraActivity ipcamera = (IPCameraActivity)iMeetingApp.getInstance().m_pIPCameraActivity;
				if(ipcamera!=null){
	        		ipcamera.setDeviceList(m_deviceList);
					ipcamera.setMessage("设备搜索已完成");
				}
				
	        	// A list request that started this discovery has been waiting for this point, so
	        	// its reply carries the new list.
	        	if(m_lastReceivedPDU!=null && m_lastReceivedPDU.CommandID==0){
	        		sendIPVCameraPDUAck();
	        	}
	        }
		};
		
		m_runDiscovery = new Runnable() {
			
			@Override
			public void run() {
				// Takes one read of the addresses set by startDiscovery, then runs the ONVIF
				// search off the main thread.
				String ips = m_ips;
				VPLog.logI("onvif start discovery "+ips);
	        	String [] devices = MeetingMgr.getInstance().m_avEngine.OnvifDiscovery(ips);
	        	for(String str:devices)VPLog.logI("onvif OnvifDiscovery "+str);
	            
	            Message msg = new Message();
	            msg.obj = devices;
	            m_handlerDiscovery.sendMessage(msg);
			}
		};
		
		m_handlerGetUrl = new Handler(Looper.getMainLooper())  {
            @Override  
            public void handleMessage(Message msg)   
            {
            	IPCameraActivity ipcamera =(IPCameraActivity) iMeetingApp.getInstance().m_pIPCameraActivity;
            	if(ipcamera!=null){
            		// If the camera screen changed since the lookup began, the result is dropped
            		// and a new discovery starts. This return also skips the PDU reply below,
            		// leaving it to the fallback timer.
            		if(m_activityLastGetUrl != ipcamera){
            			startDiscovery(ipcamera);
            			return;
            		}
            		
            		// arg1 carries the index, arg2 the error code (0 on success) and obj the URL.
            		if(msg.arg2 == 0) {
	                	m_urlMap.put(msg.arg1, (String)msg.obj);
	                	ipcamera.setDeviceUrl((String)msg.obj);
	                	ipcamera.setMessage("获取Url成功");
	                }else{
	                	String tip ="";
	                	if(msg.arg2 == ERR_ADDURL_UNKNOW)tip = " Unknow" ;
	                	else if(msg.arg2 == ERR_ADDURL_AUTHORIZED)tip = " Unauthorized";
	                	ipcamera.setDeviceUrl("");
						ipcamera.setMessage("获取Url失败, 错误码="+msg.arg2+tip, true);
	                }
            	}else{
            		// With no camera screen open, a successful URL is still cached so a later PDU
            		// reply can find it.
            		if(msg.arg2 == 0) {
	                	m_urlMap.put(msg.arg1, (String)msg.obj);
	                }
            	}
            	
            	// For a pending URL request, the error code is exposed only while the reply is
            	// built, then reset so later replies see 0.
            	if(m_lastReceivedPDU!=null && m_lastReceivedPDU.CommandID==3){
            		m_iLastGetUrlErrorCode = msg.arg2;
            		sendIPVCameraPDUAck();
            		m_iLastGetUrlErrorCode = 0;
            	}
            }
        };
		
		m_runGetUrl = new Runnable() {
			
			@Override
			public void run() {
				VPLog.logI("onvif start get url idx = "+m_idxGetUrl);
				int idx = m_idxGetUrl;
				// The single-slot array lets the native call report an error code. It starts at
				// -1, so a negative index posts an empty URL with error -1 without calling the
				// engine.
				int[] error = new int[1];
				error[0] = -1;
				String url = "";
				if(idx>=0){
					// Reads the login fields once, as startGetUrl set them before this thread
					// started.
					String user = m_user;
					String pwd = m_pwd;
					url = MeetingMgr.getInstance().m_avEngine.OnvifGetRtspUrl(idx,user,pwd,error);
					VPLog.logI("onvif OnvifGetRtspUrl "+url+" err = "+error[0]);
				}
				
				Message msg = new Message();
				msg.arg1 = idx;
				msg.arg2 = error[0];
			    msg.obj = url;
			    m_handlerGetUrl.sendMessage(msg);
			}
		};
		
		// PDU-side settings start from the stored single-camera config.
		m_pduUserName 	= queryConfigUser();
		m_pduPassword 	= queryConfigPassword();
		m_pduUrl 		= queryConfigUrl();
		
		// Runs the forced reply; sendIPVCameraPDUAck also cancels this message when a reply goes
		// out earlier.
		m_handlerSendIPVCameraPDUAck = new Handler(Looper.getMainLooper()) {
		    @Override
		    public void handleMessage(Message msg) {
		    	sendIPVCameraPDUAck();
		    }
		};
	}
	
	/**
	 * True while the discovery worker still runs; the field keeps the last thread, so a finished
	 * one counts as idle.
	 */
	public boolean isSearching(){
		Thread thr = m_threadDiscovery;
		if(thr!=null && thr.isAlive())
			return true;
		
		return false;
	}
	public boolean isGetting(){
		Thread thr = m_threadGetUrl;
		if(thr!=null && thr.isAlive())
			return true;
		
		return false;
	}
	/**
	 * Discovery and URL lookup share one slot, so neither may start while either is running.
	 */
	public boolean canSearchAndGet(){
		if(isSearching()){
			VPLog.logI("now searching");
			return false;
		}
		if(isGetting()){
			VPLog.logI("now getting");
			return false;
		}
		return true;
	}
	/**
	 * Returns false without starting when a job is running or no local IP is found. Cached URLs
	 * are cleared before the address check, so they are lost even when no search starts.
	 */
	public boolean startDiscovery(Context context){
		if(!canSearchAndGet())return false;
		
		m_urlMap.clear();

		m_ips = VPUtils.getAllIPAddress(context);
		if(m_ips.isEmpty()){
			VPLog.logI("invalid ip address");
			return false;
		}
		
		m_threadDiscovery = new Thread(m_runDiscovery);
		m_threadDiscovery.start();
		return true;
	}
	/**
	 * Records the current camera screen, index and login before starting the worker that reads
	 * them; returns false if a job is already running.
	 */
	public boolean startGetUrl(int idx,String user,String pwd){
		if(!canSearchAndGet())return false;
		
		m_activityLastGetUrl = (IPCameraActivity)iMeetingApp.getInstance().m_pIPCameraActivity;
		
		m_idxGetUrl = idx;
		m_user = user;
		m_pwd = pwd;
		
		m_threadGetUrl = new Thread(m_runGetUrl);
		m_threadGetUrl.start();
		return true;
	}
	/**
	 * Null when no successful lookup for this index is cached.
	 */
	public String findUrl(int idx){
		return m_urlMap.get(idx);
	}
	
	/**
	 * Single-camera settings share the "IPCamera" preferences file with the sub-camera list; each
	 * getter returns "" or false when nothing is stored.
	 */
	public static String queryConfigUrl(){
		SharedPreferences settings = VPUtils.getApplication().getSharedPreferences(IPCConfigKey, Context.MODE_PRIVATE);
		return settings.getString(IPCConfigUrlKey, "");
	}
	public static String queryConfigUser(){
		SharedPreferences settings = VPUtils.getApplication().getSharedPreferences(IPCConfigKey, Context.MODE_PRIVATE);
		return settings.getString(IPCConfigUserKey, "");
	}
	public static String queryConfigPassword(){
		SharedPreferences settings = VPUtils.getApplication().getSharedPreferences(IPCConfigKey, Context.MODE_PRIVATE);
		return settings.getString(IPCConfigPasswordKey, "");
	}
	public static String queryConfigDevName(){
		SharedPreferences settings = VPUtils.getApplication().getSharedPreferences(IPCConfigKey, Context.MODE_PRIVATE);
		return settings.getString(IPCConfigDevNameKey, "");
	}
	/**
	 * Reports false whenever IPV cameras are disabled for this meeting, whatever was saved.
	 */
	public static boolean queryConfigUsing(){
		if(!haveIPVCamera())return false;
		
		SharedPreferences settings = VPUtils.getApplication().getSharedPreferences(IPCConfigKey, Context.MODE_PRIVATE);
		return settings.getBoolean(IPCConfigUsingKey,false);
	}
	public static boolean queryConfigAudio(){
		SharedPreferences settings = VPUtils.getApplication().getSharedPreferences(IPCConfigKey, Context.MODE_PRIVATE);
		return settings.getBoolean(IPCConfigAudioKey,false);
	}		
	/**
	 * Full URL with credentials only while the camera is in use, "" otherwise.
	 */
	public static String queryIPConfigFullUrl(){
		if(queryConfigUsing()){
			return joinUserInfoToUrl(queryConfigUrl(),queryConfigUser(),queryConfigPassword());
		}
		return "";
	}
	
	/**
	 * Changes only the in-use flag; commit writes synchronously.
	 */
	public static void saveConfig(boolean using){
		SharedPreferences settings = VPUtils.getApplication().getSharedPreferences(IPCConfigKey, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(IPCConfigUsingKey,using);
		editor.commit();
	}
	/**
	 * Overwrites all six single-camera settings in one commit; broadcast 611 calls this with using
	 * set to true.
	 */
	public static void saveConfig(String url,String user,String pwd,String dev,boolean using,boolean audio){
		SharedPreferences settings = VPUtils.getApplication().getSharedPreferences(IPCConfigKey, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(IPCConfigUrlKey, url);
		editor.putString(IPCConfigUserKey, user);
		editor.putString(IPCConfigPasswordKey, pwd);
		editor.putString(IPCConfigDevNameKey, dev);
		editor.putBoolean(IPCConfigUsingKey, using);
		editor.putBoolean(IPCConfigAudioKey, audio);
		editor.commit();
	}
	
	
	/**
	 * Reconciles the stored list first, then reloads it so the in-memory list matches what was
	 * saved.
	 */
	private void checkAndGenSubCameraConfig(){
		checkAndGenSubCameraConfig2();

		List<IPCInfo> ipscInfos = querySubCameraConfig();
		
		synchronized (m_ipscInfos) {
			m_ipscInfos = ipscInfos;
		}
	}
	
	/**
	 * Brings the stored list to the six fixed entries in fixed order. With nothing stored, it
	 * saves six blank entries. Otherwise each fixed guid takes url, devUrl, login and audio from a
	 * stored entry with the same guid, so unknown guids are dropped, names are reset, and the last
	 * match wins when a guid repeats.
	 */
	private static void checkAndGenSubCameraConfig2(){
		List<IPCInfo> ipcInfos = querySubCameraConfig();
		
		if(ipcInfos.size()==0){
			for(int i=0;i<SubCameraNames.length;i++){
				IPCInfo ipcInfo = new IPCInfo();
				ipcInfo.name = SubCameraNames[i];
				ipcInfo.guid = SubCameraGUIDs[i];
				ipcInfos.add(ipcInfo);
			}
			saveSubCameraConfig2(ipcInfos);
			return;
		}
		
		List<IPCInfo> newIPCInfos = new ArrayList<IPCInfo>();
		for(int i=0;i<SubCameraNames.length;i++){			
			IPCInfo ipcInfo = new IPCInfo();
			ipcInfo.name = SubCameraNames[i];
			ipcInfo.guid = SubCameraGUIDs[i];
			
			for(IPCInfo info : ipcInfos){
				
				if(info.guid.equals(ipcInfo.guid)){
					ipcInfo.url = info.url;
					ipcInfo.devUrl = info.devUrl;
					ipcInfo.user = info.user;
					ipcInfo.pwd = info.pwd;
					ipcInfo.audio = info.audio;
				}
			}

			newIPCInfos.add(ipcInfo);
		}
		
		saveSubCameraConfig2(newIPCInfos);
		
	}
	
	/**
	 * Returns the shared entry itself, so changes made through it are seen by every caller; null
	 * for an out-of-range index.
	 */
	public IPCInfo getSubCameraInfo(int idx){
		synchronized (m_ipscInfos) {
			if(idx<0 || idx>=m_ipscInfos.size()){
				return null;
			}

			return m_ipscInfos.get(idx);
		}
	}
	public IPCInfo getSubCameraInfoByGUID(String guid) {
		synchronized (m_ipscInfos) {
			for(IPCInfo info:m_ipscInfos){
				if(info.guid.equals(guid)){
					return info;
				}
			}

			return null;
		}
	}
	/**
	 * Position of the guid in the list, or the list size when it is absent; for example, an
	 * unknown guid among six entries gives 6.
	 */
	public int getDeviceIndexByGUID(String guid) {
		int i = 0;
		synchronized (m_ipscInfos) {
			for(IPCInfo info:m_ipscInfos){
				if(info.guid.equals(guid)){
					return i;
				}
				i ++;
			}

			return i;
		}
	}
	/**
	 * False both for a busy camera and for an unknown guid.
	 */
	public boolean isFreeCameraGUID(String guid) {
		synchronized (m_ipscInfos) {
			for(IPCInfo info:m_ipscInfos){
				if(info.guid.equals(guid)){
					return info.bFree;
				}
			}

			return false;
		}
	}
	/**
	 * First free camera in list order, or "" when all are in use.
	 */
	public String findAFreeCameraGUID() {
		synchronized (m_ipscInfos) {
			for(IPCInfo info:m_ipscInfos){
				if(info.bFree){
					return info.guid;
				}
			}

			return "";
		}
	}
	/**
	 * Updates only the first matching entry. bFree is not saved, so the flag lasts only until the
	 * list is reloaded.
	 */
	public void setDeviceFree(String guid, boolean bFree) {
		synchronized (m_ipscInfos) {
			for(IPCInfo info:m_ipscInfos){
				if(info.guid.equals(guid)){
					info.bFree = bFree;
					return;
				}
			}
		}
	}
	
	
	public int getSubCameraInfoCount(){
		synchronized (m_ipscInfos) {
			return m_ipscInfos.size();
		}
	}
	/**
	 * Case-insensitive match against the blackboard guid; null gives false.
	 */
	public static boolean isBlackboardCamera(String guid){
		if(guid!=null && guid.equalsIgnoreCase(SubCameraBlackboardGUID)){
			return true;
		}
		return false;
	}
	/**
	 * Reads the saved list, not the in-memory one. With bNeedUrl false, the first entry with that
	 * name wins; with it true, the first such entry whose URL is set. Null or empty names give "".
	 */
	public static String findCameraGUIDByName(String name,boolean bNeedUrl){
		if(name == null || name.isEmpty()){
			return "";
		}
		List<IPCInfo> ipscInfos = querySubCameraConfig();
		for(IPCInfo info:ipscInfos){
			if(info.name.equals(name)){
				if(bNeedUrl && !info.getFullUrl().isEmpty() || !bNeedUrl){
					return info.guid;
				}
			}
		}
		return "";
	}
	/**
	 * Camera type read back by queryCameraType, where an absent or empty value becomes "CType".
	 */
	public static void saveCameraType(String type){
		SharedPreferences settings = VPUtils.getApplication().getSharedPreferences(IPCConfigKey, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(IPCConfigCameraType,type);
		editor.commit();
	}
	public static String queryCameraType(){
		SharedPreferences settings = VPUtils.getApplication().getSharedPreferences(IPCConfigKey, Context.MODE_PRIVATE);
		String type = settings.getString(IPCConfigCameraType, "");
		if(type==null || type.isEmpty())type="CType";
		return type;
	}
	
	
	public static void updateCameraInfo(ContentValues value){
		
		if(value == null){
			return;
		}
		
		String cameraType = "CType";
		if(value.get("4")!=null) {
			cameraType = value.get("4").toString();
			if(cameraType == null || cameraType.isEmpty()){
				cameraType = "CType";
			}
		}
		
		// Ensures the stored list holds the six fixed entries before it is reloaded and rewritten
		// below.
		checkAndGenSubCameraConfig2();
		
		// 摄像头名称 -> "取值的键|rtsp路径"
		Map<String,String> nameValueOfCameraType = new HashMap<String,String>();
		if(cameraType.equalsIgnoreCase("VType")){
			nameValueOfCameraType.put("导播", "2|4");
			nameValueOfCameraType.put("教师跟踪", "1|3");
			nameValueOfCameraType.put("学生跟踪", "2|3");
			nameValueOfCameraType.put("教师全景", "1|2");
			nameValueOfCameraType.put("学生全景", "2|2");
			nameValueOfCameraType.put("板书", "3|3");
		}else{
			nameValueOfCameraType.put("导播", "1|ch2");
			nameValueOfCameraType.put("教师跟踪", "1|ch1");
			nameValueOfCameraType.put("学生跟踪", "2|ch1");
			nameValueOfCameraType.put("教师全景", "1|ch4");
			nameValueOfCameraType.put("学生全景", "2|ch4");
			nameValueOfCameraType.put("板书", "3|ch4");
		}
		
		List<IPCInfo> ipscInfos = querySubCameraConfig();
		for(IPCInfo info:ipscInfos){
			
			String str = nameValueOfCameraType.get(info.name);
			String url = "";
			if(str!=null) {
				String str2 = value.get(TfxStr.tfxGetParm(str, "|", 1)).toString().trim();
				url = str2;
				if(!str2.isEmpty() && (VPUtils.isIP(str2)||VPUtils.isIPAndPort(str2))){
					url = String.format("rtsp://%s/%s",str2,TfxStr.tfxGetParm(str, "|", 2));
				}
			}
			info.url = url;
		}
							
		// Type and URLs are saved together so the stored layout matches the paths just built.
		saveCameraType(cameraType);
		saveSubCameraConfig2(ipscInfos);
	}
	// 获取教师, 学生, 板书三路摄像头的地址
	public static List<String> querySubCameraPath3(){
		String main = "";
		String tracker = "";
		String another = "";
		List<IPCInfo> ipscInfos = querySubCameraConfig();
		for(IPCInfo info:ipscInfos){
			if(info == null || info.getFullUrl().isEmpty())continue;
			String info_Domain = info.getDomain();
			if(main.isEmpty() && (info.name.equals("教师跟踪") || info.name.equals("教师全景") || info.name.equals("导播"))){
				main = info_Domain;
			} else if(tracker.isEmpty() && (info.name.equals("学生跟踪") || info.name.equals("学生全景"))){
				tracker = info_Domain;
			} else if(another.isEmpty() && info.name.equals("板书")){
				another = info_Domain;
			}
		}
		List<String> subCameras = new ArrayList<String>();
		subCameras.add(main);
		subCameras.add(tracker);
		subCameras.add(another);
		return subCameras;
	}
	// 获取导播, 教师跟踪, 学生跟踪, 教师全景, 学生全景, 板书摄像头地址
	public static List<String> querySubCameraPath6(){
		// Reconciles first so the stored list has the fixed guids. The result always has six
		// entries in SubCameraGUIDs order, each a full URL with credentials, or "" when unset.
		checkAndGenSubCameraConfig2();
		List<String> subCameras = new ArrayList<String>();
		List<IPCInfo> ipscInfos = querySubCameraConfig();
		for(int i = 0; i < SubCameraNames.length; ++i){
			boolean find = false;
			for(IPCInfo info:ipscInfos){
				if(info == null || info.getFullUrl().isEmpty())continue;
				if(info.guid.equalsIgnoreCase(SubCameraGUIDs[i]) ){
					subCameras.add(info.getFullUrl());
					find = true;
					break;
				}
			}
			if(!find){
				subCameras.add("");
			}
		}
		
		return subCameras;
	}
	
	
	/**
	 * Parses the JSON array under "IPCameraSubCamera", with missing fields defaulting to "" or
	 * false. An empty setting gives an empty list, and a parse error keeps only the entries read
	 * before it.
	 */
	public static List<IPCInfo> querySubCameraConfig(){
		SharedPreferences settings = VPUtils.getApplication().getSharedPreferences(IPCConfigKey, Context.MODE_PRIVATE);
		String json = settings.getString("IPCameraSubCamera", "");
		
		List<IPCInfo> ipcInfos = new ArrayList<IPCInfo>();
		if(json.isEmpty()){
			return ipcInfos;
		}
		
		try {
			VPLog.logI("jsonload length="+json.length());
		    JSONArray datas = new JSONArray(json);
		    for (int i = 0; i < datas.length(); i++) {
		    	IPCInfo ipcInfo = new IPCInfo();
		    	JSONObject data = datas.getJSONObject(i);
		    	ipcInfo.name    = data.has("name") ? data.getString("name") : "";
		    	ipcInfo.guid    = data.has("guid") ? data.getString("guid") : "";
		    	ipcInfo.url     = data.has("url") ?  data.getString("url")  : "";
		    	ipcInfo.devUrl  = data.has("devUrl") ?  data.getString("devUrl")  : "";
		    	ipcInfo.user    = data.has("user") ? data.getString("user") : "";
		    	ipcInfo.pwd     = data.has("pwd") ?  data.getString("pwd") : "";
		    	ipcInfo.audio   = data.has("audio") ? data.getBoolean("audio") : false;
		    	
		    	ipcInfos.add(ipcInfo);
		    }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return ipcInfos;
	}
	
	/**
	 * Saves the list, then reloads it from preferences, so the in-memory entries become new
	 * objects with bFree back to true.
	 */
	public void saveSubCameraConfig(List<IPCInfo> ipcInfos){
		saveSubCameraConfig2(ipcInfos);
		
		List<IPCInfo> ipscInfos = querySubCameraConfig();
		
		// the list is refilled, not replaced: its readers and writers lock on it
		synchronized (m_ipscInfos) {
			m_ipscInfos.clear();
			m_ipscInfos.addAll(ipscInfos);
		}
		
	}
	
	/**
	 * Writes every entry as one JSON array string, leaving out bFree and ipvCamera. An entry that
	 * fails to serialize is skipped, and the rest still save.
	 */
	public static void saveSubCameraConfig2(List<IPCInfo> ipcInfos){
		JSONArray jsonArray = new JSONArray();
		
		for(IPCInfo info : ipcInfos){
			JSONObject data = new JSONObject();
			try {
				data.put("name", info.name);
				data.put("guid", info.guid);
				data.put("url", info.url);
				data.put("devUrl", info.devUrl);
				data.put("user", info.user);
				data.put("pwd", info.pwd);
				data.put("audio", info.audio);
				jsonArray.put(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		SharedPreferences settings = VPUtils.getApplication().getSharedPreferences(IPCConfigKey, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("IPCameraSubCamera",jsonArray.toString());
		VPLog.logI("jsonsave count="+jsonArray.length());
		editor.commit();
		
	}
	
	public boolean checkPlayUrl(String url){
		if(url==null || url.length()<7){
			return false;
		}
		String prefix = url.substring(0, 7);
		if(!prefix.equals("rtsp://") && !prefix.equals("rtmp://")){
			return false;
		}
		return true;
	}
	
	/**
	 * Returns true without action when the stored flag already matches. Turning the camera on
	 * replays the stored settings, and its outcome arrives later by broadcast.
	 */
	public boolean setCamera(boolean bUse)
	{
		if(queryConfigUsing() == bUse)
			return true;
		
		if(bUse)
			return playCamera(queryConfigUrl(), queryConfigUser(), queryConfigPassword(), queryConfigDevName(), queryConfigAudio());
		else
			return stopCamera();
	}
	
	/**
	 * Returns false if a play is pending or the scheme is wrong. Otherwise it asks the player to
	 * open the credentialed URL, marks the request pending, and keeps the plain values so
	 * broadcast 611 can save them.
	 */
	public boolean playCamera(String url, String user, String pwd, String dev, boolean audio) {
		if(m_waitingPlay)return false;
		
		if(!checkPlayUrl(url)){
			return false;
		}
		
		String fullUrl = joinUserInfoToUrl(url,user,pwd);
		
		if(VideoMgr.getInstance().getLocalVideoEngine()!=null&&
				VideoMgr.getInstance().getLocalVideoEngine().m_netPlayerMgr!=null){
			VideoMgr.getInstance().getLocalVideoEngine().m_netPlayerMgr.enableIPCamera(fullUrl,audio);
		}
		m_waitingPlay = true;
		m_waitingPlayUrl = url;
		m_waitingPlayUser = user;
		m_waitingPlayPwd = pwd;
		m_waitingPlayDev = dev;
		m_waitingPlayAudio = audio;
		return true;
	}
	
	/**
	 * Refused while a play is pending; saves the off state before disabling the player.
	 */
	public boolean stopCamera() {
		if(m_waitingPlay)return false;
		
		getInstance();
		saveConfig(false);
		if(VideoMgr.getInstance().getLocalVideoEngine()!=null&&
				VideoMgr.getInstance().getLocalVideoEngine().m_netPlayerMgr!=null){
			VideoMgr.getInstance().getLocalVideoEngine().m_netPlayerMgr.disableIPCamera();
		}
		return true;
	}
	
	public boolean isWaitingPlay(){
		return m_waitingPlay;
	}
	
	/**
	 * Handles the PDU now if none awaits a reply; otherwise it queues the PDU for
	 * sendIPVCameraPDUAck.
	 */
	public void onIPVCameraPDU(IPVCameraPDU pdu) {
		
		if(m_lastReceivedPDU == null){
			procIPVCameraPDU(pdu);
		}else{
			m_queIPVCameraPDU.add(pdu);
		}
	}
	
	public IPVCameraPDU getIPVCameraPDU(){
		return m_queIPVCameraPDU.poll();
	}
	
	
	/**
	 * Arms the 5-second fallback reply, marks the PDU as pending and dispatches on CommandID. Each
	 * branch either replies at once or leaves the reply to a worker handler, the play broadcast or
	 * the fallback. A call made while a PDU is pending does nothing.
	 */
	private void procIPVCameraPDU(IPVCameraPDU pdu) {
		if(m_lastReceivedPDU == null && pdu!=null){
			// 超时未应答时自动发送应答
			Message msg = new Message();
			msg.what = 0;
			m_handlerSendIPVCameraPDUAck.sendMessageDelayed(msg, 5000);
			
			m_lastReceivedPDU = pdu;
			
			if(m_lastReceivedPDU.CommandID == 0){
				// A discovery already running will reply when it finishes. A running URL lookup
				// rules out a new search, so the current list is sent at once.
				if(isSearching()){
					return;
				}
				if(isGetting()){
					sendIPVCameraPDUAck();
					return;
				}
				
				BaseActivity act = iMeetingApp.getInstance().getMainActivity();
				if(act == null){
					sendIPVCameraPDUAck();
					return;
				}
				
				// If no local address is found, the search does not start and the fallback timer
				// sends the reply.
				startDiscovery(act);
			}else if(m_lastReceivedPDU.CommandID == 1){
				// Starts playback from the PDU settings with audio on. The reply waits for
				// broadcast 611 or 612 unless the camera is already on or the play is refused.
				if(queryConfigUsing()){
					sendIPVCameraPDUAck();
				}else{
					if(!playCamera(m_pduUrl, m_pduUserName, m_pduPassword, "", true)){
						sendIPVCameraPDUAck();
					}
				}	
			}else if(m_lastReceivedPDU.CommandID == 2){
				if(queryConfigUsing()){
					stopCamera();
				}
				sendIPVCameraPDUAck();
			}else if(m_lastReceivedPDU.CommandID == 3){
				// The index comes from the "II" field. A lookup already running for the same index
				// will reply through the get-url handler, while any other busy state replies at
				// once.
				int index = Integer.parseInt(m_lastReceivedPDU.m_Info.get("II"));
				
				if(isSearching()){
					sendIPVCameraPDUAck();
					return;
				}
				if(isGetting()){
					if(m_idxGetUrl==index){
						return;
					}else{
						sendIPVCameraPDUAck();
						return;
					}
				}
				if(!startGetUrl(index, m_pduUserName, m_pduPassword)){
					sendIPVCameraPDUAck();
				}
			}else if(m_lastReceivedPDU.CommandID == 4){
				sendIPVCameraPDUAck();
			}else if(m_lastReceivedPDU.CommandID == 5){
				// Replaces the PDU settings in memory only; the reply echoes them back.
				m_pduUserName = m_lastReceivedPDU.m_Info.get("UN");
				m_pduPassword = m_lastReceivedPDU.m_Info.get("UP");
				m_pduUrl = m_lastReceivedPDU.m_Info.get("RU");
				sendIPVCameraPDUAck();
			}else if(m_lastReceivedPDU.CommandID == 6){
				sendIPVCameraPDUAck();
			}else{
				sendIPVCameraPDUAck();
			}
		}
	}
	
	/**
	 * Cancels the fallback timer and sends the reply type chosen by the pending CommandID. It then
	 * clears the pending PDU and processes the next queued one, which may reply and recurse in
	 * turn.
	 */
	private void sendIPVCameraPDUAck(){
		m_handlerSendIPVCameraPDUAck.removeMessages(0);
		if(m_lastReceivedPDU==null)return;
		
		if(m_lastReceivedPDU.CommandID == 0){
			sendIPCameraListPDU();
		}else if(m_lastReceivedPDU.CommandID == 4 || m_lastReceivedPDU.CommandID == 5){
			sendIPCameraConfigInfoPDU();
		}else if(m_lastReceivedPDU.CommandID == 3){
			sendIPCameraRtspUrlPDU();
		}else{
			sendIPCameraStatusInfoPDU();
		}
		m_lastReceivedPDU = null;
		
		IPVCameraPDU pdu = getIPVCameraPDU();
		if(pdu!=null){
			procIPVCameraPDU(pdu);
		}
	}
	
	/**
	 * Replies with CommandID 7 to the sender, swapping source and target. Names are keyed by list
	 * index, and a packet goes out as soon as the running byte count passes 700. For example,
	 * three 300-byte names send keys 0 to 2 together, and numbering continues at 3. The remainder
	 * follows, and nothing is sent for a null or empty list.
	 */
	private void sendIPCameraListPDU() {
		if(m_lastReceivedPDU == null){
			return;
		}
		IPVCameraPDU pdu = new IPVCameraPDU();
		pdu.CommandID = 7;
		pdu.SourceUserID = m_lastReceivedPDU.TargetUserID;
		pdu.TargetUserID = m_lastReceivedPDU.SourceUserID;
		int count = 0;
		if(m_deviceList != null){
			// 设备列表分包发送, 每包约700字节
			for(int i = 0; i < m_deviceList.size(); ++i){
				String name = m_deviceList.get(i);
				pdu.m_Info.put(Integer.toString(i), name);
				count += name.getBytes().length;
				if(count > 700){
					MeetingMgr.getInstance().m_Room.forwardByCommand(pdu, pdu.TargetUserID, false);
					pdu.m_Info.clear();
					count = 0;
				}
			}
		}
		if(count > 0){
			MeetingMgr.getInstance().m_Room.forwardByCommand(pdu, pdu.TargetUserID, false);
		}
	}

	/**
	 * Reply 9 echoes the in-memory PDU login and URL, with UT fixed at "1".
	 */
	private void sendIPCameraConfigInfoPDU() {
		if(m_lastReceivedPDU == null){
			return;
		}
		
		IPVCameraPDU pdu = new IPVCameraPDU();
		pdu.CommandID = 9;
		pdu.SourceUserID = m_lastReceivedPDU.TargetUserID;
		pdu.TargetUserID = m_lastReceivedPDU.SourceUserID;
		pdu.m_Info.put("UN", m_pduUserName);
		pdu.m_Info.put("UP", m_pduPassword);
		pdu.m_Info.put("RU", m_pduUrl);
		pdu.m_Info.put("UT", "1");
		
		MeetingMgr.getInstance().m_Room.forwardByCommand(pdu, pdu.TargetUserID, false);
	}
	
	/**
	 * Reply 8 returns the cached URL for the requested index. AE is -1 when nothing is cached and
	 * no code was passed, as after the fallback fires. Otherwise AE is m_iLastGetUrlErrorCode,
	 * which is 0 for a cached URL answered outside the get-url handler.
	 */
	private void sendIPCameraRtspUrlPDU() {
		if(m_lastReceivedPDU == null){
			return;
		}
		IPVCameraPDU pdu = new IPVCameraPDU();
		pdu.CommandID = 8;
		pdu.SourceUserID = m_lastReceivedPDU.TargetUserID;
		pdu.TargetUserID = m_lastReceivedPDU.SourceUserID;
		
		int idx = Integer.parseInt(m_lastReceivedPDU.m_Info.get("II"));
		String url = findUrl(idx);
		
		String error = "";
		if(url == null){
			if(m_iLastGetUrlErrorCode == 0){
				error = "-1";
			}else{
				error = Integer.toString(m_iLastGetUrlErrorCode);
			}
		}else{
			error = Integer.toString(m_iLastGetUrlErrorCode);
		}
		
		pdu.m_Info.put("II", m_lastReceivedPDU.m_Info.get("II"));
		pdu.m_Info.put("RU", (url==null)?"":url);
		pdu.m_Info.put("AE", error);
		MeetingMgr.getInstance().m_Room.forwardByCommand(pdu, pdu.TargetUserID, false);
	}

	/**
	 * Reply 10 reports whether the camera is on, plus the player's resolution and codecs. With no
	 * player, the defaults 360x240 and empty codecs are sent, and SE is always "0".
	 */
	private void sendIPCameraStatusInfoPDU() {
		if(m_lastReceivedPDU == null){
			return;
		}
		IPVCameraPDU pdu = new IPVCameraPDU();
		pdu.CommandID = 10;
		pdu.SourceUserID = m_lastReceivedPDU.TargetUserID;
		pdu.TargetUserID = m_lastReceivedPDU.SourceUserID;
		
		StringBuilder sw = new StringBuilder("360");
		StringBuilder sh = new StringBuilder("240");
		StringBuilder vcodec = new StringBuilder("");
		StringBuilder acodec = new StringBuilder("");
		
		if(VideoMgr.getInstance().getLocalVideoEngine()!=null&&
				VideoMgr.getInstance().getLocalVideoEngine().m_netPlayerMgr!=null){
			VideoMgr.getInstance().getLocalVideoEngine().m_netPlayerMgr.getResolutionAndCodec(sw,sh,vcodec,acodec);
		}
		
		pdu.m_Info.put("SD",(queryConfigUsing())?"1":"0");
		pdu.m_Info.put("OW", sw.toString());
		pdu.m_Info.put("OH", sh.toString());
		pdu.m_Info.put("AN", acodec.toString());
		pdu.m_Info.put("VN", vcodec.toString());
		pdu.m_Info.put("SE", "0");
		
		
		
		MeetingMgr.getInstance().m_Room.forwardByCommand(pdu, pdu.TargetUserID, false);
	}

	/**
	 * Receives broadcasts through the SyncMgr station. Only types 611 and 612 are handled, and
	 * both clear the pending-play flag first.
	 */
	@Override
	public void onBroadMessage(int type, int from, long to, Object object) {
		switch(type){
        case 612: // 播放失败
        	m_waitingPlay = false;
        	IPCameraActivity act = (IPCameraActivity)iMeetingApp.getInstance().m_pIPCameraActivity;
			if(act!=null)act.onPlay(false);
	    	// A play started by a PDU is answered now that its outcome is known; case 611 does the
	    	// same below.
	    	if(m_lastReceivedPDU!=null && m_lastReceivedPDU.CommandID == 1){
	    		sendIPVCameraPDUAck();
	    	}
            break;
        case 611: // 播放成功
        	m_waitingPlay = false;
        	getInstance();
        	// Only a successful play persists the pending settings, marking the camera in use.
        	saveConfig(m_waitingPlayUrl,m_waitingPlayUser,m_waitingPlayPwd,m_waitingPlayDev,true,m_waitingPlayAudio);
        	// When video is shared to all, capture restarts after 300 ms on the current thread's
        	// looper.
        	if(UserStatusMgr.getInstance().hasUserVideoToAllStatus()){
        		new Handler().postDelayed(new Runnable(){
			         
			        public void run() {
			        	VideoMgr.getInstance().getLocalVideoEngine().restartCapture();
			        }
			         
			     }, 300);
        	}
        	
        	act = (IPCameraActivity)iMeetingApp.getInstance().m_pIPCameraActivity;
			if(act!=null)act.onPlay(true);
			
			if(m_lastReceivedPDU!=null && m_lastReceivedPDU.CommandID == 1){
        		sendIPVCameraPDUAck();
        	}
            break;
       }
	}
}
