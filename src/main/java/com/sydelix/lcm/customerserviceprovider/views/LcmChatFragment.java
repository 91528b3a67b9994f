/*
 * Runs a chat screen that loads message history from the "/cs/list" endpoint of a given domain,
 * polls for newer messages every 10 seconds while resumed, and sends text and picked images to the
 * SDK base API. All data lives in one list, mMsgBeanList, which the adapter renders. fetchBefore
 * adds older pages at the front, fetchAfter adds newer ones at the end after dropping items with
 * matching ids, and each send first appends a local "offline" item that is updated in place when
 * the server answers. The timer thread reads the newest confirmed id under the fragment's lock and
 * posts the fetch to the UI thread through mHanler. onViewCreated must run initView, initAdapter
 * and initListener in that order, because initListener uses both the list view and the adapter.
 */
package com.sydelix.lcm.customerserviceprovider.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydelix.lcm.base.utils.LCMBaseApi;
import com.sydelix.lcm.base.utils.LCMLog;
import com.sydelix.lcm.customerserviceprovider.CSLog;
import com.sydelix.lcm.customerserviceprovider.CustomerServiceProvider;
import com.sydelix.lcm.customerserviceprovider.beans.ChatBean;
import com.sydelix.lcm.customerserviceprovider.ui.MessageListView;
import com.sydelix.lcm.customerserviceprovider.ui.MessageListViewAdapter;
import com.sydelix.lcm.customerserviceprovider.utils.DataUtils;
import com.sydelix.lcm.customerserviceprovider.utils.Res;
import com.sydelix.lcm.customerserviceprovider.utils.ScreenUtils;
import com.sydelix.lcm.http.HttpHelper;
import com.sydelix.lcm.http.IHttpCallBack;
import com.sydelix.lcm.http.callback.JsonCallBack;
import com.sydelix.lcm.http.exception.HttpError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class LcmChatFragment extends LcmCustomeFragment {
    private static final String TAG = "LcmChatFragment";
    /**
     * Limit for the gap between the timestamps of two adjacent items; findShowTimeItem shows a
     * time label on an item only when the gap from the item before it is larger than 600, in
     * whatever units getTimeStamp returns.
     */
    public static final int SHOW_TIME_INTERVAL = 10 * 60;

    /**
     * Inflated root view, cached so that a later onCreateView returns the same widgets instead of
     * inflating new ones.
     */
    private volatile View self;
    private MessageListView mListView;
    private MessageListViewAdapter mListAdapter;
    private EditText contentEditText;
    private TextView sendTv;
    private ImageView sendImage;

    /**
     * Timer.schedule takes milliseconds, so this is both the first delay and the repeat interval
     * of the polling task.
     */
    private final long FETCH_PERIOD = 10 * 1000; //10s
    /**
     * Sent as the offset by fetchBefore, while fetchAfter sends Integer.MAX_VALUE; the two
     * requests differ only in this value and the position.
     */
    private final int FETCH_NUMBER = -10;
    /**
     * Created in onResume and cancelled and set to null in onPause, so it exists only while the
     * fragment is resumed.
     */
    private Timer timer;
    /**
     * Read from the arguments in onViewCreated; it is the base for both list URLs. It stays null
     * when the fragment is built without arguments.
     */
    private String domain;

    /**
     * Ordered oldest first: fetchBefore inserts at the front, while fetchAfter and both send paths
     * append. The adapter is given this same list instance.
     */
    private List<ChatBean.ChatListBean> mMsgBeanList = new ArrayList<ChatBean.ChatListBean>();
    private static final int IMAGE_REQUEST_CODE = 111;
    /**
     * Static, so every instance shares the value; onViewCreated rebuilds it from the SDK base API,
     * and an image key is meant to be appended to it.
     */
    public static String picUrlPrefix;
    /**
     *Whether the data is read for the first time
     * Used to mark whether the scroll to the bottom position is needed after loading data
     */
    private boolean isFirstLoad = true;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment; it moves
     * work from the timer thread and the image thread onto that thread.
     */
    private Handler mHanler = new Handler();
    /**
     * Static values shared by all instances and overwritten on each onViewCreated.
     */
    public static int screenWidth, screenHeight;//screen width height
    public static int imageMaxSize,imageMinSize;//image max min pixel size

    /**
     * Public no-argument constructor, which the framework needs to re-create the fragment; use
     * newInstance so the domain is set.
     */
    public LcmChatFragment() {
    }

    /**
     * new_Instance
     *
     * @param domainName the param will be set to -> domain
     */
    public static LcmChatFragment newInstance(String domainName) {
        // The domain goes into the arguments Bundle, which the framework keeps when it re-creates
        // the fragment; onViewCreated reads it back.
        LcmChatFragment chatFragment = new LcmChatFragment();
        Bundle args = new Bundle();
        args.putString("domain", domainName);
        chatFragment.setArguments(args);
        return chatFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent and only once; the same view is returned on every later
        // call.
        if (self == null) {
            self = inflater.inflate(Res.getLayout(getCurrentActivity(), "lcm_fragment_chat"), null);
        }
        // A view can have only one parent, so the cached view is removed from its old container
        // first; adding it again without this would throw IllegalStateException.
        if (self.getParent() != null) {
            ((ViewGroup) self.getParent()).removeView(self);
        }
        return self;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getArguments is null when the fragment was created with the bare constructor; domain
        // then stays unset.
        if (getArguments() != null) {
            domain = getArguments().getString("domain");
            CSLog.d("LcmChatFragment","arguments domain:"+getArguments().getString("domain"));
        }
        picUrlPrefix = LCMBaseApi.getInstance().getSdkBaseApi()+"/cs/picDownload?imageKey=";
        CSLog.d("LcmChatFragment","picUrlPrefix:"+picUrlPrefix);

        getCurrentActivity().setTitle(Res.getString(getCurrentActivity(),"customer_service"));

        // Screen and image size limits are cached in static fields so that other classes can read
        // them without a Context.
        screenWidth = ScreenUtils.getInstance(getCurrentActivity()).getScreenWidth();
        screenHeight = ScreenUtils.getInstance(getCurrentActivity()).getScreenHeight();
        imageMaxSize = ScreenUtils.getInstance(getCurrentActivity()).getMaxSize();
        imageMinSize = ScreenUtils.getInstance(getCurrentActivity()).getMinSize();

        // Order matters here: initListener sets the resend listener on mListAdapter, which is null
        // until initAdapter has run.
        initView();
        initAdapter();
        initListener();
        //first loading; a recreated view keeps the messages it has already loaded
        if (mMsgBeanList.isEmpty()) {
            // Starts the first history load; it runs only when the list is still empty.
            initData();
        }
    }

    private void hideInputMethod() {
        Activity activity = getCurrentActivity();
        View view = activity.getCurrentFocus();
        // The focused view can be null, for example when nothing has focus; without a window token
        // there is nothing to hide.
        if (view != null && view.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    private void initView() {
        // Views are looked up by resource name through Res, so the layout ids must exist under
        // these exact names.
        mListView = (MessageListView) getView().findViewById(Res.getId(getCurrentActivity(), "chat_msg_list"));

        contentEditText = (EditText) getView().findViewById(Res.getId(getCurrentActivity(), "content"));
        sendTv = (TextView) getView().findViewById(Res.getId(getCurrentActivity(), "send"));
        sendImage = (ImageView) getView().findViewById(Res.getId(getCurrentActivity(), "send_image"));

        sendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed, so text made only of whitespace sends nothing.
                String content = contentEditText.getText().toString().trim();
                if (TextUtils.isEmpty(content))
                    return;
                //send text msg
                sendTextMessage(content);
                // The field is cleared right after the send starts; the text has already been
                // copied into the message bean.
                contentEditText.setText("");
            }
        });

        sendImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //open photopicker to select the pic
                startImagePicker();
            }
        });
    }

    private void startImagePicker() {
        try {
            // The picker is loaded by class name, so this fragment runs even without the picker
            // module; if the class is missing, only a log line results.
            Class clazz = Class.forName("com.sydelix.lcm.customerserviceprovider.photopicker.activity.PhotoPickerActivity");
            Intent intent = new Intent(getCurrentActivity(), clazz);
            // The pick result comes back through onActivityResult with IMAGE_REQUEST_CODE.
            startActivityForResult(intent, IMAGE_REQUEST_CODE);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            CSLog.d("LcmChatFragment","PhotoPickerActivity is not found , may the moudle not compile or the photopicker.jar");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick usually returns no data and is ignored here; resultCode is not checked.
        if (IMAGE_REQUEST_CODE == requestCode && data != null) {
            String imagePath = data.getStringExtra("imagePath");
            if (imagePath != null) {
                //compress image
                compressImage(imagePath);
            } else {
                Toast.makeText(getCurrentActivity(), "ImagePath is null", Toast.LENGTH_SHORT).show();
            }
        }

    }


    /**
     * Starts one new thread per picked image; that thread hands sendImageMessage to the UI
     * thread, which alone changes the message list.
     */
    private void compressImage(final String imagePath) {
        // The worker thread does nothing but post sendImageMessage, so the list changes on the
        // handler's thread.
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                mHanler.post(new Runnable() {
                    @Override
                    public void run() {
                        sendImageMessage(imagePath);
                    }
                });
            }
        });
        mThread.start();
    }

    private void initListener() {
        // Pull to refresh asks for the page before the oldest item. For example, if the first item
        // has id 57, it calls fetchBefore(57).
        mListView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mMsgBeanList != null && mMsgBeanList.size() > 0) {
                    int position = mMsgBeanList.get(0).getId();
                    fetchBefore(position);
                } else {
                    CSLog.e("LcmChatFragment","no position.");
                    // With an empty list there is no position to page from, so the spinner is
                    // turned off at once.
                    mListView.setRefresh(false);
                }
            }
        });

        /**
         * resend message
         */
        mListAdapter.setResendMessageListener(new MessageListViewAdapter.ResendMessageListener() {
            @Override
            public void onResendMessage(ChatBean.ChatListBean chatListBean) {
                // Content type 0 is set by sendTextMessage and 1 by sendImageMessage; any value
                // other than 0 is resent as an image.
                if (chatListBean.getContentType() == 0) {
                    resendTextMessage(chatListBean);
                } else {
                    resendImageMessage(chatListBean);
                }
            }
        });

        /**
         * Click the listview to hide the soft keyboard
         */
        mListView.getListView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the first touch hides the keyboard; returning false lets the list still
                // scroll and handle clicks.
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                  hideInputMethod();
                }
                return false;
            }
        });
    }

    /**
     * Resend picture message
     */
    private void resendImageMessage(ChatBean.ChatListBean chatListBean) {
        //index in list
        int index = mMsgBeanList.indexOf(chatListBean);
        // Status 1 shows the item as sending again, and its time label is hidden during the retry.
        // It stays offline, so polling skips its local id until the server confirms it.
        mMsgBeanList.get(index).setStatus(1);//sending
        mMsgBeanList.get(index).setOfflineMessage(true);
        mMsgBeanList.get(index).setShowTimeEnable(false);
        // The same bean object is passed on to the upload, so onSendMessageSuccess or
        // onSendMessageError can find it again with indexOf.
        mListAdapter.refreshData(mMsgBeanList);//refresh
        //send image message
        doSendImageMessage(chatListBean.getImagePath(),chatListBean);
    }

    /**
     * Resend text message
     */
    private void resendTextMessage(ChatBean.ChatListBean chatListBean) {
        //index in list
        int index = mMsgBeanList.indexOf(chatListBean);
        // Same resend states as for images: shown as sending, kept offline so that polling skips
        // its id, and time label hidden.
        mMsgBeanList.get(index).setStatus(1);//sending
        mMsgBeanList.get(index).setOfflineMessage(true);
        mMsgBeanList.get(index).setShowTimeEnable(false);
        mListAdapter.refreshData(mMsgBeanList);//refresh
        //send textmessage
        doSendTextMessage(chatListBean.getContent(),chatListBean);
    }

    private void initAdapter() {
        // The adapter keeps the list it is given here; every later change calls refreshData with
        // this same list.
        mListAdapter = new MessageListViewAdapter(mCurrentActivity, mMsgBeanList);
        mListView.setAdapter(mListAdapter);
    }

    private void initData() {
        CSLog.d("LcmChatFragment", "fetchBefore preExecute");
        //first loading
        fetchBefore(Long.MAX_VALUE);
        CSLog.d("LcmChatFragment", "fetchBefore executed");
    }

    /**
     * On pause stop the timer
     */
    @Override
    public void onPause() {
        super.onPause();
        // A cancelled Timer cannot take new tasks, so it is set to null and onResume builds a
        // fresh one.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        //call onPause for user.
        if (CustomerServiceProvider.getInstance(getCurrentActivity()) != null
                 && CustomerServiceProvider.getInstance(getCurrentActivity()).getLifeCycleListener()!= null){
            CustomerServiceProvider.getInstance(getCurrentActivity()).getLifeCycleListener().onPause(getCurrentActivity());
        }

    }

    /**
     * On resume auto restart
     */
    @Override
    public void onResume() {
        super.onResume();

        if (timer == null) {
            // Timer(true) runs its task on a daemon thread, so this thread does not keep the
            // process alive.
            timer = new Timer(true);
        }
        // fetched data every 10s.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                final int position = getLastPosition();
                CSLog.d("LcmChatFragment","::position is::"+position);
                // Integer.MAX_VALUE means the list is empty or holds only unconfirmed items, so no
                // poll is made. The initial history comes from initData.
                if (position == Integer.MAX_VALUE){
                    return;
                }
                // The request and all list edits are posted to the handler's thread; only the id
                // lookup happens on the timer thread.
                mHanler.post(new Runnable() {
                    @Override
                    public void run() {
                        fetchAfter(position);
                    }
                });
            }
        }, FETCH_PERIOD, FETCH_PERIOD);

        //call onResume for user.
        if (CustomerServiceProvider.getInstance(getCurrentActivity()) != null
                && CustomerServiceProvider.getInstance(getCurrentActivity()).getLifeCycleListener()!= null){
            CustomerServiceProvider.getInstance(getCurrentActivity()).getLifeCycleListener().onResume(getCurrentActivity());
        }
    }

    /**
     * position : max id => outside
     */

    private void fetchAfter(long position) {
        CSLog.d("LcmChatFragment","fetchAfter --- ");
        // Uses the newest confirmed id with the largest offset. For example, position 42 gives
        // "?position=42&offset=2147483647".
        String params = "?position=" + position + "&offset=" + Integer.MAX_VALUE;
        String apiDomain = domain + "/cs/list" + params;
        CSLog.d("LcmChatFragment","api: " + apiDomain);
        HttpHelper.obtain().get(apiDomain, null, new JsonCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                CSLog.d("LcmChatFragment","fetchAfter:: response= " + response.toString());
                String jsonString = response.toString();
                Gson gson = new Gson();
                ChatBean chatBean = gson.fromJson(jsonString, ChatBean.class);
                // A null or empty chat list leaves the screen unchanged.
                if (chatBean.getChatList() != null && chatBean.getChatList().size() != 0) {
                    List<ChatBean.ChatListBean> list = new ArrayList<>(chatBean.getChatList());
                    // Synchronized like getLastPosition, which the timer thread runs while items
                    // are removed here.
                    synchronized (LcmChatFragment.this) {
                        //Delete duplicate items
                        for (int i = 0; i < list.size(); i++) {
                            // Each incoming id removes any local item with the same id, so a sent
                            // message that was already confirmed is not shown twice. For example,
                            // local ids 40, 41 and 42 with incoming 42 and 43 give 40, 41, 42, 43.
                            int id = list.get(i).getId();
                            Iterator<ChatBean.ChatListBean> it = mMsgBeanList.iterator();
                            while (it.hasNext()) {
                                ChatBean.ChatListBean mychatListBean = it.next();
                                if (id == mychatListBean.getId()) {
                                    it.remove();
                                }
                            }
                        }
                        // New items go at the end in the order the server returned them.
                        mMsgBeanList.addAll(list);
                    }

                    // Time labels are recomputed over the whole list, because the appended items
                    // change which gaps fall next to each other.
                    findShowTimeItem();
                    mListAdapter.refreshData(mMsgBeanList);
                    //Send messages to go to the bottom
                    scrollToBottom();
                }
            }

            @Override
            public void onFailure(HttpError error) {
                CSLog.e("LcmChatFragment",error.toString());
            }
        });

    }

    /**
     * position : min id --  The first push data => it has all of msg data
     */
    private void fetchBefore(long position) {
        CSLog.d("LcmChatFragment","fetchBefore ");
        // For example, position 57 gives "?position=57&offset=-10".
        String params = "?position=" + position + "&offset=" + FETCH_NUMBER;
        String apiDomain = domain + "/cs/list" + params;
        CSLog.d("LcmChatFragment","api: " + apiDomain);
        // The spinner is shown for the whole request; both callbacks turn it off.
        mListView.setRefresh(true);
        HttpHelper.obtain().get(apiDomain, null, new JsonCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                mListView.setRefresh(false);
                CSLog.d("LcmChatFragment","fetchBefore:: response= " + response.toString());

                //convert 2 gson.
                String jsonString = response.toString();
                Gson gson = new Gson();

                ChatBean chatBean = gson.fromJson(jsonString, ChatBean.class);
                if (chatBean.getChatList() != null && chatBean.getChatList().size() != 0) {
                    //join list
                    mMsgBeanList.addAll(0,chatBean.getChatList());

                    //Find the show time msgBean
                    findShowTimeItem();
                    mListAdapter.refreshData(mMsgBeanList);
                    //after refresh listview set the scroll to last item.
                    if (isFirstLoad){
                        scrollToBottom();
                        isFirstLoad = false;
                    }
                }
            }

            @Override
            public void onFailure(HttpError error) {
                mListView.setRefresh(false);
            }
        });

    }

    /**
     * The first item always shows its time, and each later one shows it only when the gap from the
     * item before it is more than 600. For example, timestamps 1000, 1500 and 2200 give true,
     * false (gap 500) and true (gap 700).
     */
    private void findShowTimeItem() {
        synchronized (this) {
            int size = mMsgBeanList.size();
            if (size == 0)
                return;
            //first msgBean
            mMsgBeanList.get(0).setShowTimeEnable(true);
            if (size == 1)
                return;
            //compare next item
            for (int i = 1; i < size; i++) {
                long preTime = mMsgBeanList.get(i-1).getTimeStamp();
                long nextTime = mMsgBeanList.get(i).getTimeStamp();
                if (nextTime - preTime > SHOW_TIME_INTERVAL) {
                    mMsgBeanList.get(i).setShowTimeEnable(true);
                } else {
                    mMsgBeanList.get(i).setShowTimeEnable(false);
                }
            }
        }
    }


    /**
     * get the last normal chatBean id
     */
    private int getLastPosition() {
        // Scans from the newest item backwards and returns the id of the first item that is not
        // offline. For example, with 40 and 41 confirmed and a pending item last, the pending one
        // is skipped and 41 is returned. If every item is pending, Integer.MAX_VALUE is returned.
        int position = Integer.MAX_VALUE;
        synchronized (this) {
            if (mMsgBeanList != null) {
                int size = mMsgBeanList.size();
                if (size == 0){
                    CSLog.d("LcmChatFragment","lastPosition #{final} : getLastPosition == " + position);
                    return position;
                }
                for (int i = 0; i < size; i++) {
                    //deal with the offline data.The id of offline data is invalid.We can't deal it.
                    boolean isOffline = mMsgBeanList.get(size - i -1).isOfflineMessage();
                    position = mMsgBeanList.get(size - i -1).getId();
                    CSLog.d("LcmChatFragment","lastPosition ====position=" + i + " ;;  ;#{for中}; isOffLine== " + isOffline);
                    CSLog.d("LcmChatFragment","lastPosition ====position=" + i + " ;;  ;#{for中}; id== " + position);
                    if (!isOffline){
                        return position;
                    }
                }
            }
        }
        CSLog.d("LcmChatFragment","lastPosition #{final} : getLastPosition == " + Integer.MAX_VALUE);
        return Integer.MAX_VALUE;
    }

    private void sendTextMessage(String txt) {
        // A local text bean with status 1 (sending), stamped with the device clock and kept
        // offline until the server confirms it, so that polling ignores it.
        ChatBean.ChatListBean msgBean = new ChatBean.ChatListBean();
        msgBean.setChatType(0);
        msgBean.setContent(txt);
        msgBean.setContentType(0);
        msgBean.setStatus(1);
        msgBean.setTimeStamp(DataUtils.getCurrentTime());
        msgBean.setOfflineMessage(true);
        msgBean.setShowTimeEnable(false);

        //show to the list
        mMsgBeanList.add(msgBean);
        mListAdapter.refreshData(mMsgBeanList);
        scrollToBottom();
        //send txt message .
         doSendTextMessage(txt,msgBean);
    }

    /**
     * Called on the UI thread, posted by the worker thread that compressImage starts.
     */
    private void sendImageMessage(String imagePath) {
        // Same as a text message but with content type 1 and the local image path kept, so that a
        // failed image can be uploaded again.
        ChatBean.ChatListBean msgBean = new ChatBean.ChatListBean();
        msgBean.setChatType(0);
        msgBean.setContentType(1);
        msgBean.setStatus(1);
        msgBean.setTimeStamp(DataUtils.getCurrentTime());
        msgBean.setImagePath(imagePath);
        msgBean.setOfflineMessage(true);
        msgBean.setShowTimeEnable(false);

        //show to the list
        mMsgBeanList.add(msgBean);
        mListAdapter.refreshData(mMsgBeanList);
        scrollToBottom();
        //send pic message.
        doSendImageMessage(imagePath,msgBean);
    }
    /**
     * send image to sever
     */
    private void doSendImageMessage(String imagePath,final ChatBean.ChatListBean msgBean){
        CSLog.d("LcmChatFragment","doSendImageMessage imagepath= " + imagePath);
        //get baseurl from lcmBaseApi
        String url = LCMBaseApi.getInstance().getSdkBaseApi() + "/cs/picUpload";
        LCMLog.d("uploadUrl: " + url);
        HttpHelper.obtain().upload(url, imagePath, "file", new IHttpCallBack() {
            @Override
            public void onSuccess(String response) {
                onSendMessageSuccess(response,msgBean);
            }
            @Override
            public void onFailure(HttpError error) {
                onSendMessageError(error.toString(),msgBean);
            }
        });
    }

    /**
     * send text to sever
     */
    private void doSendTextMessage(String msgTxt, final ChatBean.ChatListBean msgBean){
        CSLog.d("LcmChatFragment","doSendTextMessage txt= " + msgTxt);
        // Text is posted to "/cs/ask" on the SDK base API as a JSON body of the form {"content":
        // text}.
        String baseUrl = LCMBaseApi.getInstance().getSdkBaseApi()+"/cs/ask";
        //post parameter
        Map params = new HashMap<String ,String>();
        params.put("content",msgTxt);
        JSONObject jsonObject = new JSONObject(params);
        HttpHelper.obtain().post(baseUrl, jsonObject, new JsonCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                onSendMessageSuccess(response.toString(),msgBean);
            }

            @Override
            public void onFailure(HttpError error) {
                onSendMessageError(error.toString(),msgBean);
            }
        });
    }


    //Refresh the corresponding item of the message bean
    private void onSendMessageError(String response,ChatBean.ChatListBean msgbean) {
        CSLog.d("LcmChatFragment","onSendMessageError: error=" + response);
        //set send status : unsuccessful.
         int index = mMsgBeanList.indexOf(msgbean);
         mMsgBeanList.get(index).setStatus(2);
         mListAdapter.refreshData(mMsgBeanList);
    }

    private void onSendMessageSuccess(String response,ChatBean.ChatListBean msgbean) {
        CSLog.d("LcmChatFragment","onSendMessageSuccess: result=" + response);

        Gson gson = new Gson();
        // The first entry of the returned chat list is taken as the server's copy of the message
        // just sent.
        ChatBean chatBean = gson.fromJson(response, ChatBean.class);
        if (chatBean.getChatList() != null && chatBean.getChatList().size() != 0) {
            //Get the id of the send message
            ChatBean.ChatListBean serverMsgBean = chatBean.getChatList().get(0);
            //Locate the item in the list and set it id status
            int index = mMsgBeanList.indexOf(msgbean);
            //set to the msgbean item.
            mMsgBeanList.get(index).setId(serverMsgBean.getId());
            mMsgBeanList.get(index).setContent(serverMsgBean.getContent());
            mMsgBeanList.get(index).setTimeStamp(serverMsgBean.getTimeStamp());
            mMsgBeanList.get(index).setStatus(0);
            mMsgBeanList.get(index).setOfflineMessage(false);
            //Refresh
            findShowTimeItem();
            mListAdapter.refreshData(mMsgBeanList);
            //Send messages to go to the bottom
            scrollToBottom();
        }
    }

    /**
     * Method to bring the message list to the end
     */
    private void scrollToBottom() {
        int count = mMsgBeanList.size();
        if (count > 0) {
            // Jumps to the last item at once, while the list may not have laid out its new rows
            // yet.
            mListView.setSelection(count-1);
            //Do it again to ensure that it goes to the end
            mHanler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListView.setSelection(mMsgBeanList.size()-1);
                }
            },500);
        }
    }

}
