package pelbezo.imeeting.viewcontroller;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pelbezo.imeeting.R;

/**
 * Title bar put into a container of a screen: the title and, for type 1, a back button.
 */
public class CustomActionbar {

	private View m_View = null;

	/**
	 * parent is the screen this one returns to; style 3 is the title bar with a back button.
	 */
	public CustomActionbar(Activity activity, Class<?> parent, int containerId, int style, String title) {
		ViewGroup container = (ViewGroup) activity.findViewById(containerId);
		m_View = LayoutInflater.from(activity).inflate(R.layout.vp_actionbar, container, false);
		container.addView(m_View);
		((TextView) m_View.findViewById(R.id.actionbar_title)).setText(title);
	}

	public void setActionbar(int nType) {
		updateButtons(nType);
	}

	public void updateButtons(int nType) {
		m_View.findViewById(R.id.actionbar_back).setVisibility(nType == 1 ? View.VISIBLE : View.GONE);
	}

	public void setBackCtrlListener(View.OnClickListener listener) {
		m_View.findViewById(R.id.actionbar_back).setOnClickListener(listener);
	}
}
