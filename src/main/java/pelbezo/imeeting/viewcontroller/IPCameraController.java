/*
 * Controls the IP camera settings screen on top of the IPCameraMgr singleton. The constructor
 * loads the sub-camera list and then wires the search button, the device list, the URL watcher,
 * and either the mobile enable/disable switch or the TV slot buttons with their save button.
 * Discovery, URL lookup and playback finish later and report back through the activity into
 * setDeviceList, setDeviceUrl and onPlay, which unlock the controls again. The shared state is:
 * m_bCustom marks a hand-edited URL, m_lastSelDevName is the device to re-highlight after a list
 * refresh, and m_currentSubCameraIndex chooses which entry of m_ipcs the TV form edits.
 */
package pelbezo.imeeting.viewcontroller;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import pelbezo.av.IPCameraMgr;
import pelbezo.imeeting.R;
import pelbezo.imeeting.VideoMgr;

public class IPCameraController
{
    private IPCameraActivity m_context = null;
    private IPCameraDevAdapter m_adapter = null;
    /**
     * Set to true by the URL TextWatcher on every text change, including programmatic setText
     * calls. Code that fills the URL itself must therefore reset this flag after the setText.
     */
    private boolean m_bCustom = false;
    /**
     * Name of the device to highlight again when setDeviceList replaces the list contents.
     */
    private String m_lastSelDevName = "";
    /**
     * Loaded once in the constructor. The TV form edits these entries in place and saves the whole
     * list.
     */
    private List<IPCameraMgr.IPCInfo> m_ipcs = null;
    private int m_currentSubCameraIndex = 0;

    /**
     * Background drawable taken from the first slot button, used to restore the unselected slots.
     */
    private Drawable m_defaultButtonBg = null;

    public IPCameraController(IPCameraActivity context)
    {
        m_context = context;
        // Must load before initOnCreate, because the TV setup clicks the first slot, which reads
        // m_ipcs.
        m_ipcs = IPCameraMgr.getInstance().querySubCameraConfig();

        initOnCreate();
    }

    /**
     * Returns false, without showing a message, when the manager does not allow searching. Callers
     * disable search and the list only when this returns true, and setDeviceList enables them
     * again.
     */
    public boolean startDiscovery()
    {
        if (!IPCameraMgr.getInstance().canSearchAndGet())
        {
            return false;
        }

        m_context.setMessage("正在搜索设备");
        return IPCameraMgr.getInstance().startDiscovery(m_context);
    }

    /**
     * idx is the list position that was clicked. The URL found arrives later through setDeviceUrl.
     */
    public boolean startGetUrl(int idx, String user, String pwd)
    {
        if (!IPCameraMgr.getInstance().canSearchAndGet())
        {
            return false;
        }

        m_context.setMessage("正在获取Url");
        return IPCameraMgr.getInstance().startGetUrl(idx, user, pwd);
    }

    /**
     * Only the TV layout counts here; the HD layout goes through the mobile path.
     */
    private boolean isTvLayout()
    {
        return m_context.getLayout() == R.layout.ipcamera_tv;
    }

    private void initOnCreate()
    {
        m_context.findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Search and list stay locked while the discovery runs, which stops a second
                // request from being started.
                if (startDiscovery())
                {
                    m_context.findViewById(R.id.btn_search).setEnabled(false);
                    m_context.findViewById(R.id.listView_device).setEnabled(false);
                }
            }
        });

        m_adapter = new IPCameraDevAdapter(m_context, R.layout.ipcamera_listview_item,
                                           new ArrayList<String>());

        ListView listView = (ListView) m_context.findViewById(R.id.listView_device);
        listView.setAdapter(m_adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Uses the URL the manager already knows for this position. A null result is
                // treated as empty, which then triggers a lookup on the device.
                String deviceUrl = IPCameraMgr.getInstance().findUrl(position);
                if (deviceUrl == null)
                {
                    deviceUrl = "";
                }

                EditText editText = (EditText) m_context.findViewById(R.id.edit_url);
                editText.setText(deviceUrl);

                // Must stay after the setText above, because the watcher has just set this flag to
                // true.
                m_bCustom = false;

                parent.setSelection(position);
                m_adapter.setSelectedItem(position);

                // Remembered so the same row is highlighted again when the list is refreshed.
                m_lastSelDevName = m_adapter.getData(position);

                // 没有已知地址时向设备获取
                if (deviceUrl.isEmpty())
                {
                    EditText editUser = (EditText) m_context.findViewById(R.id.edit_user);
                    String user = editUser.getText().toString();

                    EditText editPwd = (EditText) m_context.findViewById(R.id.edit_pwd);
                    String pwd = editPwd.getText().toString();

                    // The lookup uses whatever user name and password are currently typed in the
                    // form.
                    if (startGetUrl(position, user, pwd))
                    {
                        m_context.findViewById(R.id.btn_search).setEnabled(false);
                        m_context.findViewById(R.id.listView_device).setEnabled(false);
                    }
                }
            }
        });

        if (isTvLayout())
        {
            initTVLayout();
        }
        else
        {
            initMobileLayout();
        }

        // Registered after the layout setup, so the URLs filled in there (saved config, or first
        // slot) do not mark the form as custom.
        final EditText editUrl = (EditText) m_context.findViewById(R.id.edit_url);
        editUrl.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                m_bCustom = true;
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

        // If searching is not allowed, search and list stay disabled. Otherwise a discovery starts
        // as soon as the screen opens.
        if (!IPCameraMgr.getInstance().canSearchAndGet())
        {
            m_context.findViewById(R.id.btn_search).setEnabled(false);
            m_context.findViewById(R.id.listView_device).setEnabled(false);
        }
        else
        {
            m_context.findViewById(R.id.btn_search).callOnClick();
        }
    }

    /**
     * The mobile switch toggles the camera. When the camera is in use, it saves the config as off,
     * disables the IP camera in the local engine and unlocks the form. Otherwise it validates the
     * URL and asks the manager to play.
     */
    private void initMobileLayout()
    {
        Button btnSwitch = (Button) m_context.findViewById(R.id.btn_switch);
        btnSwitch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (IPCameraMgr.getInstance().queryConfigUsing())
                {
                    IPCameraMgr.getInstance().saveConfig(false);

                    ((Button) v).setText(getSwitchBtnText(IPCameraMgr.getInstance().queryConfigUsing()));

                    // Both the engine and its net player manager can be null, and the disable step
                    // is skipped in either case.
                    if (VideoMgr.getInstance().getLocalVideoEngine() != null
                        && VideoMgr.getInstance().getLocalVideoEngine().m_netPlayerMgr != null)
                    {
                        VideoMgr.getInstance().getLocalVideoEngine().m_netPlayerMgr.disableIPCamera();
                    }

                    // Passing false re-enables the list, URL, credential and audio fields.
                    checkEnabledOnSwitch(false);

                    m_context.setMessage("已停用网络摄像头");
                }
                else
                {
                    m_context.setMessage("正在启用网络摄像头...");
                    String deviceName = "";
                    int index = m_adapter.getSelectedItem();

                    // A hand-typed URL is sent with an empty device name. Otherwise the name is
                    // the highlighted row, or the saved device name when no row is selected.
                    if (!m_bCustom)
                    {
                        if (index < 0)
                        {
                            deviceName = IPCameraMgr.getInstance().queryConfigDevName();
                        }
                        else
                        {
                            deviceName = m_adapter.getItem(index);
                        }
                    }

                    final EditText editUrl = (EditText) m_context.findViewById(R.id.edit_url);
                    String deviceUrl = editUrl.getText().toString();

                    EditText editUser = (EditText) m_context.findViewById(R.id.edit_user);
                    String user = editUser.getText().toString();

                    EditText editPwd = (EditText) m_context.findViewById(R.id.edit_pwd);
                    String pwd = editPwd.getText().toString();

                    boolean enableAudio = ((CheckBox) m_context.findViewById(R.id.chk_audio)).isChecked();

                
                    // An unsupported URL stops the request here, before anything is played or
                    // saved.
                    if (!IPCameraMgr.getInstance().checkPlayUrl(deviceUrl))
                	{
                    	m_context.setMessage("仅支持rtsp与rtmp协议", true);
                		return;
                	}
                    
                    if (IPCameraMgr.getInstance().playCamera(deviceUrl, user, pwd, deviceName, enableAudio))
                    {
                        // Locks the form, the switch and search until onPlay reports the outcome.
                        checkEnabledOnPlay(false);
                    }
                }
            }
        });

        // Fills the form from the saved config. This runs before the URL watcher exists, so
        // m_bCustom stays false.
        EditText editUrl = (EditText) m_context.findViewById(R.id.edit_url);
        editUrl.setText(IPCameraMgr.getInstance().queryConfigUrl());

        EditText editUser = (EditText) m_context.findViewById(R.id.edit_user);
        editUser.setText(IPCameraMgr.getInstance().queryConfigUser());

        EditText editPwd = (EditText) m_context.findViewById(R.id.edit_pwd);
        editPwd.setText(IPCameraMgr.getInstance().queryConfigPassword());

        btnSwitch.setText(getSwitchBtnText(IPCameraMgr.getInstance().queryConfigUsing()));

        CheckBox chkAudio = (CheckBox) m_context.findViewById(R.id.chk_audio);
        chkAudio.setChecked(IPCameraMgr.getInstance().queryConfigAudio());

        m_lastSelDevName = IPCameraMgr.getInstance().queryConfigDevName();

        // While the camera is in use, the form stays locked so the running settings cannot be
        // edited.
        if (IPCameraMgr.getInstance().queryConfigUsing())
        {
            checkEnabledOnSwitch(true);
        }

        // A play request still pending from an earlier screen keeps every control locked until
        // onPlay arrives.
        if (IPCameraMgr.getInstance().isWaitingPlay())
        {
            checkEnabledOnPlay(false);
        }
    }

    /**
     * The TV setup has six slot buttons that each load one m_ipcs entry into the form. The save
     * button writes the form back into the current entry and saves the whole list.
     */
    private void initTVLayout()
    {
        m_context.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String deviceName = "";
                int index = m_adapter.getSelectedItem();

                if (!m_bCustom)
                {
                    if (index < 0)
                    {
                        // With no row selected and no typed URL, the slot keeps its stored device
                        // name.
                        IPCameraMgr.IPCInfo ipc = getCurrentIPCInfo();
                        deviceName = ipc.devUrl;
                    }
                    else
                    {
                        deviceName = m_adapter.getItem(index);
                    }
                }

                final EditText editUrl = (EditText) m_context.findViewById(R.id.edit_url);
                String deviceUrl = editUrl.getText().toString();

                EditText editUser = (EditText) m_context.findViewById(R.id.edit_user);
                String user = editUser.getText().toString();

                EditText editPwd = (EditText) m_context.findViewById(R.id.edit_pwd);
                String pwd = editPwd.getText().toString();

                boolean enableAudio = ((CheckBox) m_context.findViewById(R.id.chk_audio)).isChecked();

                if (!IPCameraMgr.getInstance().checkPlayUrl(deviceUrl))
                {
                    m_context.setMessage("仅支持rtsp与rtmp协议", true);
                    return;
                }

                // Mutates the entry inside m_ipcs, so the list saved on the next line includes
                // this change.
                IPCameraMgr.IPCInfo ipc = getCurrentIPCInfo();
                ipc.url = deviceUrl;
                ipc.devUrl = deviceName;
                ipc.user = user;
                ipc.pwd = pwd;
                ipc.audio = enableAudio;

                IPCameraMgr.getInstance().saveSubCameraConfig(m_ipcs);
                m_context.setMessage("保存完成");
            }
        });

        // Taken before any slot is highlighted, so it is the plain background of the buttons.
        m_defaultButtonBg = m_context.findViewById(R.id.btn_subCamera1).getBackground()
                .getCurrent();

        // Looks up the slot by comparing the button's text with IPCInfo.name. If nothing matches,
        // it reports an error and leaves the current index unchanged.
        View.OnClickListener subCameraButtonClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String cameraName = ((Button) v).getText().toString();

                // 查找摄像头Index
                int c = 0;
                for (; c < m_ipcs.size(); ++c)
                {
                    if (cameraName.equals(m_ipcs.get(c).name))
                    {
                        break;
                    }
                }
                if (c >= m_ipcs.size())
                {
                    m_context.setMessage("配置异常", true);
                    return;
                }
                m_currentSubCameraIndex = c;

                IPCameraMgr.IPCInfo ipc = getCurrentIPCInfo();

                EditText editText = (EditText) m_context.findViewById(R.id.edit_url);
                editText.setText(ipc.url);

                editText = (EditText) m_context.findViewById(R.id.edit_user);
                editText.setText(ipc.user);

                editText = (EditText) m_context.findViewById(R.id.edit_pwd);
                editText.setText(ipc.pwd);

                CheckBox checkBox = (CheckBox) m_context.findViewById(R.id.chk_audio);
                checkBox.setChecked(ipc.audio);

                m_lastSelDevName = ipc.devUrl;
                // Must follow the setText calls above, which have set this flag to true through
                // the watcher. A slot without a stored device name counts as custom, so no row is
                // highlighted.
                m_bCustom = m_lastSelDevName.isEmpty();

                // 选中列表
                setDeviceListSelected(m_lastSelDevName);

                m_context.findViewById(R.id.btn_subCamera1).setBackground(m_defaultButtonBg);
                m_context.findViewById(R.id.btn_subCamera2).setBackground(m_defaultButtonBg);
                m_context.findViewById(R.id.btn_subCamera3).setBackground(m_defaultButtonBg);
                m_context.findViewById(R.id.btn_subCamera4).setBackground(m_defaultButtonBg);
                m_context.findViewById(R.id.btn_subCamera5).setBackground(m_defaultButtonBg);
                m_context.findViewById(R.id.btn_subCamera6).setBackground(m_defaultButtonBg);
                v.setBackgroundResource(R.color.vp_bg_cell_sel);

                m_context.setMessage(""); // 清空消息
            }
        };

        m_context.findViewById(R.id.btn_subCamera1).setOnClickListener(subCameraButtonClickListener);
        m_context.findViewById(R.id.btn_subCamera2).setOnClickListener(subCameraButtonClickListener);
        m_context.findViewById(R.id.btn_subCamera3).setOnClickListener(subCameraButtonClickListener);
        m_context.findViewById(R.id.btn_subCamera4).setOnClickListener(subCameraButtonClickListener);
        m_context.findViewById(R.id.btn_subCamera5).setOnClickListener(subCameraButtonClickListener);
        m_context.findViewById(R.id.btn_subCamera6).setOnClickListener(subCameraButtonClickListener);

        // Selects slot 1 at startup, before the URL watcher is registered.
        m_context.findViewById(R.id.btn_subCamera1).callOnClick();
    }

    /**
     * Receives discovery results. The adapter reset clears the selection, and the last device is
     * then re-highlighted by name. On TV the list is always enabled; on mobile it is enabled only
     * while the camera config is not in use.
     */
    public void setDeviceList(ArrayList<String> list)
    {
        m_adapter.resetData(list);
        m_context.findViewById(R.id.btn_search).setEnabled(true);
        ListView listView = (ListView) m_context.findViewById(R.id.listView_device);
        listView.setEnabled(isTvLayout() ? true : !IPCameraMgr.getInstance().queryConfigUsing());

        setDeviceListSelected(m_lastSelDevName);
    }

    /**
     * The do/while(false) is a breakable block. The search is skipped when the URL is custom or
     * the name is null or empty, and the first exact match wins. For example, with the list
     * ["A","B"] and the name "B", index 1 is scrolled to and highlighted. With no match, the
     * selection is cleared to -1.
     */
    public void setDeviceListSelected(String deviceName)
    {
        int index = -1;
        List<String> list = m_adapter.getData();

        do
        {
            if (m_bCustom || null == deviceName || deviceName.isEmpty())
            {
                break;
            }

            for (int i = 0; i < list.size(); ++i)
            {
                if (list.get(i).equals(deviceName))
                {
                    index = i;
                    break;
                }
            }
        }
        while (false);

        if (index < 0 || index >= m_adapter.getCount())
        {
            m_adapter.setSelectedItem(-1);
        }
        else
        {
            ListView listView = (ListView) m_context.findViewById(R.id.listView_device);
            listView.setSelection(index);
            m_adapter.setSelectedItem(index);
        }
    }

    /**
     * An empty URL leaves the field unchanged. The flag is reset after setText because the watcher
     * sets it.
     */
    public void setDeviceUrl(String deviceUrl)
    {
        if (!deviceUrl.isEmpty())
        {
            EditText editText = (EditText) m_context.findViewById(R.id.edit_url);
            editText.setText(deviceUrl);
        }

        m_bCustom = false;

        boolean enable = isTvLayout() ? true : !IPCameraMgr.getInstance().queryConfigUsing();
        m_context.findViewById(R.id.btn_search).setEnabled(enable);
        m_context.findViewById(R.id.listView_device).setEnabled(enable);
    }

    /**
     * checkEnabledOnPlay(true) unlocks everything, then checkEnabledOnSwitch(success) locks the
     * form again on success. For example, with success = true the switch and search become enabled
     * while the fields stay disabled.
     */
    public void onPlay(boolean success)
    {
        Button btnSwitch = (Button) m_context.findViewById(R.id.btn_switch);
        btnSwitch.setText(getSwitchBtnText(IPCameraMgr.getInstance().queryConfigUsing()));

        checkEnabledOnPlay(true);
        checkEnabledOnSwitch(success);

        if (success)
        {
            m_context.setMessage("摄像头启动成功", false);
        }
        else
        {
            m_context.setMessage("摄像头启动失败", true);
        }
    }

    /**
     * true means a camera is active: the list, URL, credential and audio fields are disabled.
     * false enables them.
     */
    private void checkEnabledOnSwitch(boolean success)
    {
        m_context.findViewById(R.id.listView_device).setEnabled(!success);
        m_context.findViewById(R.id.edit_url).setEnabled(!success);
        m_context.findViewById(R.id.edit_user).setEnabled(!success);
        m_context.findViewById(R.id.edit_pwd).setEnabled(!success);
        m_context.findViewById(R.id.chk_audio).setEnabled(!success);
    }

    /**
     * false means a play is pending: the fields, the list, the switch and search are all disabled.
     * true enables the switch and search and unlocks the fields.
     */
    private void checkEnabledOnPlay(boolean stoped)
    {
        checkEnabledOnSwitch(!stoped);
        m_context.findViewById(R.id.btn_switch).setEnabled(stoped);
        m_context.findViewById(R.id.btn_search).setEnabled(stoped);
    }

    /**
     * The index only ever takes a value found inside m_ipcs, or starts at 0.
     */
    private IPCameraMgr.IPCInfo getCurrentIPCInfo()
    {
        return m_ipcs.get(m_currentSubCameraIndex);
    }


    private String getSwitchBtnText(boolean isEnabled)
    {
        return isEnabled ? "停用" : "启用";
    }

}
