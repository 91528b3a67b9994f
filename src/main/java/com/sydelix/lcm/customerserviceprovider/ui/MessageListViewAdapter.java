/*
 * Binds chat messages to reused rows of the lcm_chat_item layout, finding each view by name
 * through Res. getView sets every part of a row on each call, since a reused row still carries the
 * previous message's state. Images come from a map keyed by local path or download URL and touched
 * only on the main thread; remote misses download on a new thread and post back through a
 * main-looper Handler.
 */
package com.sydelix.lcm.customerserviceprovider.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydelix.lcm.customerserviceprovider.CSLog;
import com.sydelix.lcm.customerserviceprovider.beans.ChatBean;
import com.sydelix.lcm.customerserviceprovider.utils.Res;
import com.sydelix.lcm.customerserviceprovider.views.LcmChatFragment;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A row per message: its time when showTimeEnable, a text or image bubble (the user's on the
 * right), a sending mark (status 1) or a resend control (status 2).
 */
public class MessageListViewAdapter extends BaseAdapter {
    private static final String TAG = "MessageListViewAdapter";

    public interface ResendMessageListener {
        void onResendMessage(ChatBean.ChatListBean chatListBean);
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Images already decoded, by local path or download URL. */
    private final Map<String, Bitmap> images = new HashMap<String, Bitmap>();
    private List<ChatBean.ChatListBean> data;
    private ResendMessageListener resendMessageListener;

    public MessageListViewAdapter(Context context, List<ChatBean.ChatListBean> list) {
        this.context = context;
        // A copy, so changes to the caller's list show only after refreshData; the beans
        // themselves are shared, so a changed status appears on the next redraw.
        this.data = new ArrayList<ChatBean.ChatListBean>(list);
    }

    public void setResendMessageListener(ResendMessageListener listener) {
        resendMessageListener = listener;
    }

    /** Shows a copy of the list. */
    public void refreshData(List<ChatBean.ChatListBean> list) {
        data = new ArrayList<ChatBean.ChatListBean>(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(Res.getLayout(context, "lcm_chat_item"), parent, false);
        final ChatBean.ChatListBean bean = data.get(position);
        boolean mine = bean.getChatType() == 0;
        // Any contentType other than 0 counts as an image here.
        boolean isText = bean.getContentType() == 0;

        TextView time = (TextView) find(view, "lcm_chat_time");
        time.setVisibility(bean.isShowTimeEnable() ? View.VISIBLE : View.GONE);
        // timeStamp is in seconds and Date takes milliseconds, so 1700 becomes 1700000 ms; a new
        // formatter is made on each call.
        time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(bean.getTimeStamp() * 1000)));
        ((LinearLayout) find(view, "lcm_chat_row")).setGravity((mine ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);

        TextView text = (TextView) find(view, "lcm_chat_text");
        text.setVisibility(isText ? View.VISIBLE : View.GONE);
        // Cleared for images so that a reused row does not keep an earlier message's text.
        text.setText(isText ? bean.getContent() : null);
        text.setBackgroundColor(mine ? 0xFFCDE4FF : 0xFFEEEEEE);
        ImageView image = (ImageView) find(view, "lcm_chat_image");
        image.setVisibility(isText ? View.GONE : View.VISIBLE);
        if (!isText) {
            showImage(image, bean);
        }

        find(view, "lcm_chat_sending").setVisibility(bean.getStatus() == 1 ? View.VISIBLE : View.GONE);
        View resend = find(view, "lcm_chat_resend");
        resend.setVisibility(bean.getStatus() == 2 ? View.VISIBLE : View.GONE);
        // The click listener is replaced on every bind so that a reused row resends its current
        // bean, not the one it showed before; the click does nothing while no
        // ResendMessageListener is set.
        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resendMessageListener != null) {
                    resendMessageListener.onResendMessage(bean);
                }
            }
        });
        return view;
    }

    private View find(View view, String name) {
        return view.findViewById(Res.getId(context, name));
    }

    /** The picked file while it is at hand, else the server's copy, downloaded off the UI thread. */
    private void showImage(final ImageView imageView, ChatBean.ChatListBean bean) {
        // The local path wins when present; otherwise the key is LcmChatFragment.picUrlPrefix
        // followed by the content key.
        final String key = bean.getImagePath() != null ? bean.getImagePath() : LcmChatFragment.picUrlPrefix + bean.getContent();
        // The tag records which image this view now wants, so a late download meant for a reused
        // view is cached but not shown in it.
        imageView.setTag(key);
        if (!images.containsKey(key) && bean.getImagePath() != null) {
            // Local files are decoded on the calling thread; a null from decodeFile is stored as
            // well, so that row shows no image and the file is not read again.
            images.put(key, BitmapFactory.decodeFile(key));
        }
        if (images.containsKey(key)) {
            setImage(imageView, images.get(key));
            return;
        }
        // Cleared first so that a reused row does not show the previous message's picture while
        // the download runs.
        imageView.setImageDrawable(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    InputStream in = new URL(key).openStream();
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    CSLog.e(TAG, "image " + key + ": " + e);
                }
                final Bitmap result = bitmap;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only a decoded bitmap is cached, so a failed download is tried again the
                        // next time the row is bound.
                        if (result != null) {
                            images.put(key, result);
                            if (key.equals(imageView.getTag())) {
                                setImage(imageView, result);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /** Scales the image so its shorter side is at least imageMinSize and its longer at most imageMaxSize. */
    private void setImage(ImageView imageView, Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        if (bitmap == null) {
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // With imageMaxSize 400 and imageMinSize 150 as an example, 100×50 gives min(4, max(1, 3))
        // = 3, so 300×150, and 1000×500 gives min(0.4, 1) = 0.4, so 400×200; when both bounds
        // cannot hold, as with 1000×20, the max bound wins at 0.4, giving 400×8.
        float scale = Math.min((float) LcmChatFragment.imageMaxSize / Math.max(width, height),
                Math.max(1f, (float) LcmChatFragment.imageMinSize / Math.min(width, height)));
        // The existing layout params are changed in place, so the view must already have them, as
        // views inflated with a parent do.
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = Math.round(width * scale);
        params.height = Math.round(height * scale);
        imageView.setLayoutParams(params);
    }
}
