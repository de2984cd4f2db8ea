/*
 * Keeps a singleton list of the layer views shown over the main screen: showLayer makes a layer
 * visible, raises it and records it once; hideLayer hides it and forgets it; hideAllLayer hides
 * every recorded layer and empties the list.
 */
package pelbezo.imeeting.viewcontroller;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen layers (roll call...) shown over the main screen; leaving the meeting hides them all.
 */
public class MaskViewMgr {

	private static MaskViewMgr _instance = new MaskViewMgr();
	private List<View> m_ShownLayers = new ArrayList<View>();

	public static MaskViewMgr getInstance() {
		return _instance;
	}

	public void showLayer(View layer) {
		layer.setVisibility(View.VISIBLE);
		layer.bringToFront();
		if (!m_ShownLayers.contains(layer))
			m_ShownLayers.add(layer);
	}

	public void hideLayer(View layer) {
		layer.setVisibility(View.INVISIBLE);
		m_ShownLayers.remove(layer);
	}

	public void hideAllLayer() {
		for (View layer : m_ShownLayers)
			layer.setVisibility(View.INVISIBLE);
		m_ShownLayers.clear();
	}
}
