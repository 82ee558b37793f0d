/*
 * A themed dialog that displays a video link with a close icon and a download button. Both buttons
 * end in dismissWithCallback, which fires the listener's onDismiss before closing. The download
 * button fires onDownload first, so a listener sees onDownload and then onDismiss.
 */
package com.vd.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.videodownloader.freevideodownloadhelper.R;

public class VideoLinkDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private TextView videoLinkView;

    private OnActionListener listener;

    public VideoLinkDialog(Context context) {
        super(context, R.style.DialogTheme);
        this.context = context;
        initDialog();
    }

    private void bindViews(View view) {
        videoLinkView = (TextView) view.findViewById(R.id.tv_video_link);
        view.findViewById(R.id.iv_dialog_close).setOnClickListener(this);
        view.findViewById(R.id.tv_download).setOnClickListener(this);
    }

    private void initDialog() {
        // Only the two buttons close the dialog, because touches outside it are ignored.
        setCanceledOnTouchOutside(false);
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_video_link, null);
        bindViews(root);
        setContentView(root);
    }

    /**
     * Dismissing through dismiss() directly skips the listener's onDismiss; only this path
     * notifies it.
     */
    public void dismissWithCallback(){
        if(listener != null) {
            listener.onDismiss();
        }
        dismiss();
    }

    public void setListener(OnActionListener listener) {
        this.listener = listener;
    }

    public void setVideoLink(String videoLink){
        // Needs videoLinkView, which the constructor binds, so this works on a freshly constructed
        // dialog.
        videoLinkView.setText(videoLink);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_dialog_close:
                dismissWithCallback();
                break;
            case R.id.tv_download:
                if(listener != null){
                    listener.onDownload();
                }
                dismissWithCallback();
                break;
        }
    }

    public interface OnActionListener{
        void onDownload();
        void onDismiss();
    }
}
