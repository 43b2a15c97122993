/*
 * Holds one chat message as Gson fills it and answers the chat list's questions through small
 * helpers: which content type the message has, whether the user sent it, whether it has been read,
 * and where it sorts. read and readContent can be set after parsing, so the read state shown under
 * a message can change without reloading the message.
 */
package net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One chat message of a work order. Written in Java so that isOnUserId / isUnRead read both as
 * functions and as properties.
 * contenttype: "0" text, "1" image, "2" video, "3" emoji, "4" suggested questions, "5" a question.
 * uid is the sender, "0" for the service side.
 */
public class ChatListBean {
    @SerializedName("chatId")
    private String chatId = "";
    @SerializedName("uid")
    private String uid;
    @SerializedName("contenttype")
    private String contenttype;
    @SerializedName("content")
    private String content = "";
    @SerializedName("video")
    private String video;
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    @SerializedName("questionId")
    private String questionId;
    @SerializedName("serviceNick")
    private String serviceNick;
    @SerializedName("avatarImages")
    private String avatarImages;
    @SerializedName("dateStr")
    private String dateStr;
    @SerializedName("read")
    private String read;
    @SerializedName("readContent")
    private String readContent;
    @SerializedName("uiPos")
    private int uiPos;

    public String getChatId() {
        // The "" initialiser covers a missing key, and this null check covers an explicit JSON
        // null, which Gson writes over the initialiser.
        return chatId == null ? "" : chatId;
    }

    public String getContent() {
        return content == null ? "" : content;
    }

    public String getVideo() {
        return video;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getQuestionId() {
        return questionId;
    }

    public String getServiceNick() {
        return serviceNick;
    }

    public String getAvatarImages() {
        return avatarImages;
    }

    public String getDateStr() {
        return dateStr;
    }

    public String getRead() {
        return read;
    }

    public void setRead(String read) {
        this.read = read;
    }

    public String getReadContent() {
        return readContent;
    }

    public void setReadContent(String readContent) {
        this.readContent = readContent;
    }

    public int getUiPos() {
        return uiPos;
    }

    public void setUiPos(int uiPos) {
        this.uiPos = uiPos;
    }

    /**
     * The read-status text shown under the user's own messages.
     */
    public CharSequence getReadStatusText() {
        return readContent == null ? "" : readContent;
    }

    /**
     * Sort key: chat ids are numbers; a non-numeric id sorts first.
     */
    public long chatIdNum() {
        try {
            // The id is trimmed first, so " 42 " gives 42. Long.parseLong rejects "", letters and
            // values past Long.MAX_VALUE, and all of these become 0.
            return Long.parseLong(getChatId().trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public boolean isTxt() {
        // contenttype is compared as a string, so a null or unknown type makes every is* check
        // false.
        return "0".equals(contenttype);
    }

    public boolean isImg() {
        return "1".equals(contenttype);
    }

    public boolean isVideo() {
        return "2".equals(contenttype);
    }

    public boolean isEmj() {
        return "3".equals(contenttype);
    }

    public boolean isMoreQuest() {
        return "4".equals(contenttype);
    }

    public boolean isNorQuestion() {
        return "5".equals(contenttype);
    }

    /**
     * Sent by the user (every sender but the service side, uid "0").
     */
    public boolean isOnUserId() {
        // A null, empty or "0" uid all count as the service side.
        return uid != null && !uid.isEmpty() && !"0".equals(uid);
    }

    /**
     * Not read by the service side yet.
     */
    public boolean isUnRead() {
        // Any read value other than "1", including null before a status arrives, counts as unread.
        return !"1".equals(read);
    }
}
