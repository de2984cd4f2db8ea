/*
 * Drives screen sharing through one shared instance. It asks the user for media-projection consent
 * and binds a capture service once consent arrives. If the app cannot draw over other apps, it
 * opens the overlay permission screen; then it asks the desktop-share manager to start sharing.
 * The consent result code and intent are kept so that startCapture can hand them to the bound
 * service before native desktop capture starts. Calls must come in order:
 * startMediaProjectionService, then the activity forwards its result to
 * onMediaProjectionServiceResult, then startCapture once the service is bound; stopCapture resets
 * all of this state. The chat and float-view methods forward to the service while it is bound.
 */
package pelbezo.av;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.IBinder;
import android.provider.Settings;

import pelbezo.imeeting.DSMeetingMgr;
import pelbezo.imeeting.DesktopShareMgr;
import pelbezo.mtmgr.PDU.ChatPDU;

public class DesktopCaptureMgr {
	/**
	 * Eagerly created singleton; the constructor is private, so getInstance is the only way to
	 * reach it.
	 */
	private static DesktopCaptureMgr _instance = new DesktopCaptureMgr();
	/**
	 * Request codes for startActivityForResult; the consent and overlay results are matched
	 * against these values.
	 */
	public final static int DS_MEDIA_PROJECTION_SERVICE_CODE = 1000;
	public final static int DS_OVERLAY_PERMISSION_CODE = 1001;
	public final static int DS_OVERLAY_PERMISSION_CODE2 = 1002;
	private boolean m_isStartCapture = false;
	private MediaProjectionManager m_MediaProjectionManager = null;
	private ServiceConnection m_ServiceConnection = null;
	private DesktopCaptureService m_DesktopCaptureService = null;
	private Activity m_pActivity = null;
	/**
	 * Consent result kept from onMediaProjectionServiceResult and passed to the service in
	 * startCapture; 0 and null until consent is granted.
	 */
	private int m_ResultCode = 0;
	private Intent m_Data = null;

	private DesktopCaptureMgr() {
	}

	public static DesktopCaptureMgr getInstance() {
		return _instance;
	}

	public void startMediaProjectionService(Activity pActivity) {
		if (pActivity == null) {
			return;
		}
		// A new request first tears down any earlier capture or bound service, so stale consent
		// data and the old binding are dropped.
		if (m_isStartCapture || m_DesktopCaptureService != null) {
			stopCapture();
		}
		m_pActivity = pActivity;
		m_MediaProjectionManager = (MediaProjectionManager) pActivity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
		if (m_MediaProjectionManager != null) {
			// Shows the system consent dialog; the answer comes back through the activity's
			// onActivityResult with DS_MEDIA_PROJECTION_SERVICE_CODE.
			pActivity.startActivityForResult(m_MediaProjectionManager.createScreenCaptureIntent(), DS_MEDIA_PROJECTION_SERVICE_CODE);
		}
	}

	public void onMediaProjectionServiceResult(Activity pActivity, int requestCode, int resultCode, Intent data) {
		// Only results for the activity that started the request are accepted; a refused consent
		// or a null intent leaves the manager unbound.
		if (pActivity == null || pActivity != m_pActivity) {
			return;
		}
		if (requestCode != DS_MEDIA_PROJECTION_SERVICE_CODE) {
			return;
		}
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (data == null) {
			return;
		}
		m_ResultCode = resultCode;
		m_Data = data;
		// The service is bound once per connection; a later result while the connection exists
		// only replaces the stored consent data.
		if (m_ServiceConnection == null) {
			m_ServiceConnection = new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
					if (service instanceof DesktopCaptureService.DesktopCaptureBinder) {
						m_DesktopCaptureService = ((DesktopCaptureService.DesktopCaptureBinder) service).getService();
						// Without overlay permission the settings screen is opened, and sharing is
						// requested from onOverlayPermissionResult; otherwise sharing is requested
						// right away.
						if (m_pActivity != null && !Settings.canDrawOverlays(m_pActivity)) {
							Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + m_pActivity.getPackageName()));
							m_pActivity.startActivityForResult(intent, DesktopCaptureMgr.DS_OVERLAY_PERMISSION_CODE);
						} else {
							DesktopShareMgr.getInstance().requestStartDesktopShare();
						}
					}
				}

				@Override
				public void onServiceDisconnected(ComponentName name) {
					m_DesktopCaptureService = null;
				}
			};
			DesktopCaptureService.bindService(pActivity, m_ServiceConnection);
		}
	}

	public void onOverlayPermissionResult(Activity pActivity, int requestCode, int resultCode, Intent data) {
		// Sharing is requested whatever the user chose in the overlay settings screen.
		DesktopShareMgr.getInstance().requestStartDesktopShare();
	}

	public void onConfigurationChanged() {
		if (m_DesktopCaptureService == null || m_pActivity == null)
			return;
		m_DesktopCaptureService.onConfigurationChanged();
	}

	public void startCapture(int format, boolean isClearBuffer, boolean isPauseLogo) {
		if (m_DesktopCaptureService == null || m_pActivity == null) {
			return;
		}
		// The service receives the stored consent; if it refuses, native capture is not started
		// and the flag stays false.
		if (!m_DesktopCaptureService.startCapture(m_pActivity, m_ResultCode, m_Data)) {
			return;
		}
		DSMeetingMgr.getInstance().m_avEngine.StartDesktopCaptureNative(format, isClearBuffer, isPauseLogo);
		m_isStartCapture = true;
	}

	public void stopCapture() {
		// Native capture stops before the service is unbound, and the fields are reset so the next
		// startMediaProjectionService starts from scratch.
		m_isStartCapture = false;
		DSMeetingMgr.getInstance().m_avEngine.StopDesktopCaptureNative();
		m_DesktopCaptureService = null;
		if (m_ServiceConnection != null && m_pActivity != null)
			DesktopCaptureService.unbindService(m_pActivity, m_ServiceConnection);
		m_ServiceConnection = null;
		m_pActivity = null;
		m_MediaProjectionManager = null;
		m_pActivity = null;
		m_ResultCode = 0;
		m_Data = null;
	}

	public boolean isStartCapture() {
		return m_isStartCapture;
	}

	/**
	 * Returns false while no service is bound.
	 */
	public boolean createChatFloatViewSuccess() {
		if (m_DesktopCaptureService == null)
			return false;
		return m_DesktopCaptureService.createChatFloatViewSuccess();
	}

	public void initFloatView(Activity activity) {
		if (m_DesktopCaptureService != null)
			m_DesktopCaptureService.initFloatView(activity);
	}

	public void showOrHideChatFloatView(boolean show) {
		if (m_DesktopCaptureService != null)
			m_DesktopCaptureService.showOrHideChatFloatView(show);
	}

	public void onReceive(ChatPDU pdu) {
		if (m_DesktopCaptureService != null)
			m_DesktopCaptureService.onReceive(pdu);
	}

	public void onDelete(ChatPDU pdu) {
		if (m_DesktopCaptureService != null)
			m_DesktopCaptureService.onDelete(pdu);
	}

	public void clearPublicAll(int flag) {
		if (m_DesktopCaptureService != null)
			m_DesktopCaptureService.clearPublicAll(flag);
	}
}
