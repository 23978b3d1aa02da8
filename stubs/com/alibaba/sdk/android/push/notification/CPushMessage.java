// Stand-in for Aliyun push's CPushMessage (not served by any registry): a pass-through message.
package com.alibaba.sdk.android.push.notification;

/**
 * Holds a pass-through message's id, title and content, set once in the constructor and read back
 * through getters.
 */
public class CPushMessage {
    private String messageId;
    private String title;
    private String content;

    public CPushMessage(String messageId, String title, String content) {
        this.messageId = messageId;
        this.title = title;
        this.content = content;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "CPushMessage{messageId='" + messageId + "', title='" + title + "', content='" + content + "'}";
    }
}
