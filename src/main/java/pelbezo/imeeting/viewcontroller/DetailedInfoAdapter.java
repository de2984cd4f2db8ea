/*
 * Binds each map of the settings list to one detailedinfo_item row: getView picks the title, value
 * text and check box state from the keys the map holds, reading current state from preferences,
 * VideoMgr, PrivilegeMgr, AskQuestionMgr and GlobalSetting. Ticking a switch row's check box calls
 * onSwitch, which writes the new state to a manager, a preference or a controller setter and then
 * redraws the list, so every row reads its state back. Rows without a switch get a non-clickable
 * check box, so the list's item click reaches the controller.
 */
package pelbezo.imeeting.viewcontroller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import pelbezo.chat.AskQuestionMgr;
import pelbezo.imeeting.GlobalSetting;
import pelbezo.imeeting.PrivilegeMgr;
import pelbezo.imeeting.R;
import pelbezo.imeeting.VideoMgr;
import pelbezo.imeeting.iMeetingApp;

/**
 * Rows of the settings / class authority page. A row's kind is the key its map holds (see
 * DetailedController.initdata); taps on plain rows are handled by the controller, the switch rows
 * here.
 */
public class DetailedInfoAdapter extends BaseAdapter {

	// 开关项：键、标题、配置名、默认值
	private static final String[][] SWITCH_ROWS = {
		{"doccompmode", "文档压缩", "useDocCompMode", "1"},
		{"useOpenGLES2", "采用GLES2渲染", "useOpenGLES2", "1"},
		{"h5ppt", "发送H5PPT文件", "h5ppt", "0"},
		{"cameraLED", "摄像头补光灯", "cameraLED", "0"},
		{"useH264Hw", "H264硬编码", "useH264Hw", "1"},
		{"useH265", "H.265标准", "useH265", "1"},
		{"AGCStatus", "声音自动增益", "AGCStatus", "1"},
	};

	// 课堂权限项对应的学员默认权限位
	private static final String[] PRIV_ITEMS = {"PrivPublicChat", "PrivHandsUp", "PrivSelfMic", "NoteDoc", "HandwritingBoard", "Screenshot"};
	/**
	 * Parallel to PRIV_ITEMS by index: PrivSelfMic, the third name, maps to the third bit, 16.
	 */
	private static final int[] PRIV_BITS = {1, 2, 16, 32, 64, 512};

	/**
	 * Rows showing a title, with the map's value under the same key as their text.
	 */
	private static final String[][] TEXT_ROWS = {
		{"className", "课堂名称"}, {"classNotice", "课堂公告"}, {"userName", "姓名"}, {"version", "版本"},
	};

	/**
	 * Rows showing only a title; their taps reach the controller through the list.
	 */
	private static final String[][] TAP_ROWS = {
		{"cameraIPCamera", "网络摄像头"}, {"cameraVirtualBg", "虚拟背景"}, {"clean", "清理临时文件"},
	};

	private Context m_context = null;
	private List<Map<String, Object>> m_DataList = null;
	private DetailedController m_Controller = null;

	public DetailedInfoAdapter(Context context, List<Map<String, Object>> dataList, DetailedController controller,
			int nExtConfCount) {
		m_context = context;
		m_DataList = dataList;
		m_Controller = controller;
	}

	public void onNotifyDataSetChanged() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return m_DataList.size();
	}

	@Override
	public Object getItem(int position) {
		return m_DataList.get(position);
	}

	// 行号即数据下标，DetailedController 以此取数据
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Rows differ in whether they are enabled, so the list must ask isEnabled for each one.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		Map<String, Object> map = m_DataList.get(position);
		return !map.containsKey("blank") && !map.containsKey(DetailedController.SEGMENT_NAME);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(m_context).inflate(R.layout.detailedinfo_item, parent, false);
		TextView nameView = (TextView) convertView.findViewById(R.id.detailed_item_name);
		TextView valueView = (TextView) convertView.findViewById(R.id.detailed_item_value);
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.detailed_item_check);

		Map<String, Object> map = m_DataList.get(position);
		String strName = "";
		String strValue = "";
		int nCheck = -1;             // -1 无勾选框
		String strSwitch = null;     // 由本适配器处理的开关
		int nBkColor = R.color.vp_bg1;

		// The three table loops don't stop at a match, and the if-chain below runs after them, so
		// a later match overrides an earlier one.
		for (String[] row : TEXT_ROWS) {
			if (map.containsKey(row[0])) {
				strName = row[1];
				strValue = String.valueOf(map.get(row[0]));
			}
		}
		for (String[] row : TAP_ROWS) {
			if (map.containsKey(row[0]))
				strName = row[1];
		}
		for (String[] row : SWITCH_ROWS) {
			if (map.containsKey(row[0])) {
				strName = row[1];
				strSwitch = row[0];
				// Preference value, or the table's default when it is unset: an unset useH265
				// gives 1, a ticked box.
				nCheck = iMeetingApp.getInstance().getpreint(row[2], Integer.parseInt(row[3]));
			}
		}

		if (map.containsKey(DetailedController.SEGMENT_NAME)) {
			strName = String.valueOf(map.get(DetailedController.SEGMENT_NAME));
			nBkColor = R.color.vp_bg_segment;
		} else if (DetailedController.SEGMENT_TYPE_PRIV.equals(map.get(DetailedController.SEGMENT_TYPE))) {
			strName = String.valueOf(map.get(DetailedController.SEGMENT_ITEM_NAME));
			strSwitch = String.valueOf(map.get(DetailedController.SEGMENT_ITEM_TYPE));
			nCheck = isPrivOn(strSwitch) ? 1 : 0;
		} else if (map.containsKey("lowflow")) {
			strName = "省流模式";
			strSwitch = "lowflow";
			nCheck = VideoMgr.getInstance().getLowFlow() ? 1 : 0;
		} else if (map.containsKey(DetailedController.CAMERA_FRONT) || map.containsKey(DetailedController.CAMERA_BACK)) {
			boolean bFront = map.containsKey(DetailedController.CAMERA_FRONT);
			strName = bFront ? "前置摄像头" : "后置摄像头";
			// Checked when the stored type matches the row: type 0 ticks the front row (true ==
			// true) and clears the back row (true == false).
			nCheck = ((Integer) map.get(DetailedController.CAMERA_TYPE) == 0) == bFront ? 1 : 0;
		} else if (map.containsKey(DetailedController.CAMERA_HDMODE_SMALL) || map.containsKey(DetailedController.CAMERA_HDMODE_HIGH)) {
			boolean bLow = map.containsKey(DetailedController.CAMERA_HDMODE_SMALL);
			strName = bLow ? "普清" : "高清";
			nCheck = ((Integer) map.get(DetailedController.CAMERA_HDMODE_TYPE) == 0) == bLow ? 1 : 0;
		} else if (map.containsKey(DetailedController.AUDIO_DENOISE_CLOSE) || map.containsKey(DetailedController.AUDIO_DENOISE_LOW)
				|| map.containsKey(DetailedController.AUDIO_DENOISE_HIGHT)) {
			// Close, low and high map to levels 0, 1 and 2; with denoiseStatus unset, the default
			// 1 ticks only the low row.
			int nLevel = map.containsKey(DetailedController.AUDIO_DENOISE_CLOSE) ? 0
					: (map.containsKey(DetailedController.AUDIO_DENOISE_LOW) ? 1 : 2);
			strName = nLevel == 0 ? "降噪关闭" : (nLevel == 1 ? "降噪低" : "降噪高");
			nCheck = iMeetingApp.getInstance().getpreint("denoiseStatus", 1) == nLevel ? 1 : 0;
		}

		// Every property is set on every bind, because a recycled convertView still carries the
		// previous row's text, colour, check and listener; the null listener below clears an old
		// one.
		convertView.setBackgroundResource(nBkColor);
		nameView.setText(strName);
		valueView.setText(strValue);
		checkBox.setVisibility(nCheck < 0 ? View.GONE : View.VISIBLE);
		checkBox.setChecked(nCheck == 1);
		final String strSwitchF = strSwitch;
		checkBox.setOnClickListener(strSwitch == null ? null : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSwitch(strSwitchF, ((CheckBox) v).isChecked());
			}
		});
		// 开关由勾选框自己响应，其余行的点击交给列表
		checkBox.setClickable(strSwitch != null);
		return convertView;
	}

	/**
	 * The branches are tried in order, so lowflow, AGCStatus and the two special authority items
	 * never reach the bit or preference paths; any other key without a privilege bit is looked up
	 * in SWITCH_ROWS.
	 */
	private void onSwitch(String strKey, boolean bOn) {
		int nValue = bOn ? 1 : 0;
		if (strKey.equals("lowflow")) {
			VideoMgr.getInstance().setLowFlow(bOn);
		} else if (strKey.equals("AGCStatus")) {
			m_Controller.setAGCStatus(nValue);
		} else if (strKey.equals(DetailedController.ITEM_TYPE_PRIV_ASK)) {
			AskQuestionMgr.getInstance().setAllowSubmitQuestion(bOn);
		} else if (strKey.equals(DetailedController.ITEM_TYPE_PRIV_DENY_RECALL_CHAT)) {
			// Stored inverted: a ticked box writes 0, which isPrivOn reads back as on.
			GlobalSetting.getInstance().m_nDenyChatRecall = bOn ? 0 : 1;
		} else if (getPrivBit(strKey) != 0) {
			int nPriv = PrivilegeMgr.getInstance().getAttendeeDefaultPriv();
			// Sets or clears only this item's bit: starting from 3, clearing PrivHandsUp (2) gives
			// 3 & ~2 = 1, and setting PrivSelfMic (16) gives 3 | 16 = 19.
			nPriv = bOn ? (nPriv | getPrivBit(strKey)) : (nPriv & ~getPrivBit(strKey));
			PrivilegeMgr.getInstance().setAttendeeDefaultPriv(nPriv);
		} else {
			for (String[] row : SWITCH_ROWS) {
				if (row[0].equals(strKey))
					iMeetingApp.getInstance().setpre(row[2], nValue);
			}
			// 先写配置再通知，文档压缩的检查读的是配置
			if (strKey.equals("doccompmode"))
				m_Controller.setDocCompMode(nValue);
			else if (strKey.equals("cameraLED"))
				m_Controller.setCameraLED(nValue);
			else if (strKey.equals("useH264Hw"))
				m_Controller.setH264Hw(nValue);
			else if (strKey.equals("useH265"))
				m_Controller.setH265(nValue);
		}
		// Redraws all rows so their checks are read back from the state just written.
		notifyDataSetChanged();
	}

	private boolean isPrivOn(String strItem) {
		if (strItem.equals(DetailedController.ITEM_TYPE_PRIV_ASK))
			return AskQuestionMgr.getInstance().isAllowSubmitQuestion();
		if (strItem.equals(DetailedController.ITEM_TYPE_PRIV_DENY_RECALL_CHAT))
			return GlobalSetting.getInstance().m_nDenyChatRecall == 0;
		return PrivilegeMgr.getInstance().hasAttendeeDefaultPriv(getPrivBit(strItem));
	}

	/**
	 * A linear lookup in PRIV_ITEMS; 0 means the name has no bit, and onSwitch then falls through
	 * to the preference switches.
	 */
	private int getPrivBit(String strItem) {
		for (int i = 0; i < PRIV_ITEMS.length; i++) {
			if (PRIV_ITEMS[i].equals(strItem))
				return PRIV_BITS[i];
		}
		return 0;
	}
}
