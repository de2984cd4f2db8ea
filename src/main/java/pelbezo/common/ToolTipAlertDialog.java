/*
 * Builds a dialog from a vertical layout holding a title and one button, set up through chained
 * setters. initView must run before setTitle or setButton1, since they use the views it creates.
 * setButton1CountDown shows the dialog and, when a CountDownListener is set, relabels the button
 * once a second through a Handler until time runs out.
 */
package pelbezo.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A tip dialog with a title and one button; the button can count down and then time out.
 */
public class ToolTipAlertDialog extends Dialog {
    public interface OnButtonClickedListener {
        void OnClicked(ToolTipAlertDialog dialog);
    }

    public interface CountDownListener {
        String countDownText(int n);

        void onTimeOut();
    }

    private TextView m_Title;
    private Button m_Button1;
    private CountDownListener m_CountDownListener;
    private final Handler m_Handler = new Handler();
    private int m_nCountDown = 0;

    public ToolTipAlertDialog(Context context) {
        super(context);
    }

    // nStyle is the number of buttons; one is all the callers use
    public ToolTipAlertDialog initView(int nStyle) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        m_Title = new TextView(getContext());
        m_Button1 = new Button(getContext());
        layout.addView(m_Title);
        layout.addView(m_Button1);
        setContentView(layout);
        // Back press and outside taps can't close it, so it closes only through the button, the
        // timeout or an explicit dismiss.
        setCancelable(false);
        return this;
    }

    public ToolTipAlertDialog setTitle(String title) {
        m_Title.setText(title);
        return this;
    }

    public ToolTipAlertDialog setButton1(String text, final OnButtonClickedListener listener) {
        m_Button1.setText(text);
        m_Button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zeroing the count and removing every pending post keeps tick from running after
                // the dialog is gone.
                m_nCountDown = 0;
                m_Handler.removeCallbacksAndMessages(null);
                dismiss();
                if (listener != null) {
                    listener.OnClicked(ToolTipAlertDialog.this);
                }
            }
        });
        return this;
    }

    public ToolTipAlertDialog setCountDownListener(CountDownListener listener) {
        m_CountDownListener = listener;
        return this;
    }

    // shows the dialog and counts the first button down from nSeconds
    public void setButton1CountDown(int nSeconds) {
        m_nCountDown = nSeconds;
        show();
        tick();
    }

    private void tick() {
        // Without a listener no countdown runs and the dialog stays shown with its current label.
        if (m_CountDownListener == null) {
            return;
        }
        // With nSeconds 3 the label shows the texts for 3, 2 and 1 a second apart; about three
        // seconds in, the dialog closes and onTimeOut runs.
        if (m_nCountDown <= 0) {
            dismiss();
            m_CountDownListener.onTimeOut();
            return;
        }
        m_Button1.setText(m_CountDownListener.countDownText(m_nCountDown));
        m_nCountDown--;
        m_Handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tick();
            }
        }, 1000);
    }
}
