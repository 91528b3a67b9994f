/*
 * Gson fills the private fields by name, so chatList is null when the answer has no chatList key;
 * the setters of ChatListBean let the app build or change messages itself.
 */
package com.sydelix.lcm.customerserviceprovider.beans;

import java.util.List;

/**
 * The server's answer {"chatList":[...]}, read by Gson.
 */
public class ChatBean {
    private List<ChatListBean> chatList;

    public List<ChatListBean> getChatList() {
        return chatList;
    }

    /**
     * One message. chatType: 0 the user's, 1 the agent's. contentType: 0 text, 1 image (content is
     * then the image key). status: 0 sent, 1 sending, 2 failed. timeStamp in seconds. The last
     * three fields are kept by the app alone.
     */
    public static class ChatListBean {
        private int id;
        /**
         * The adapter right-aligns chatType 0 and left-aligns every other value.
         */
        private int chatType;
        /**
         * MessageListViewAdapter draws any contentType other than 0 as an image.
         */
        private int contentType;
        /**
         * For an image with no imagePath, the adapter appends this key to
         * LcmChatFragment.picUrlPrefix to form the download URL.
         */
        private String content;
        private int status;
        /**
         * The adapter multiplies this by 1000 before formatting it as a Date, so 60 becomes 60000
         * ms.
         */
        private long timeStamp;
        /**
         * When set, the adapter decodes this local file instead of downloading the server's image,
         * and uses the path as its cache key.
         */
        private String imagePath;
        private boolean offlineMessage;
        /**
         * The adapter shows the row's time only when this is true.
         */
        private boolean showTimeEnable;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getChatType() {
            return chatType;
        }

        public void setChatType(int chatType) {
            this.chatType = chatType;
        }

        public int getContentType() {
            return contentType;
        }

        public void setContentType(int contentType) {
            this.contentType = contentType;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public long getTimeStamp() {
            return timeStamp;
        }

        public void setTimeStamp(long timeStamp) {
            this.timeStamp = timeStamp;
        }

        public String getImagePath() {
            return imagePath;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public boolean isOfflineMessage() {
            return offlineMessage;
        }

        public void setOfflineMessage(boolean offlineMessage) {
            this.offlineMessage = offlineMessage;
        }

        public boolean isShowTimeEnable() {
            return showTimeEnable;
        }

        public void setShowTimeEnable(boolean showTimeEnable) {
            this.showTimeEnable = showTimeEnable;
        }
    }
}
