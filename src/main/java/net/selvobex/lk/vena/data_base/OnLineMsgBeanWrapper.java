/*
 * A LitePal row that pairs a chat key with its messages stored as one string. The setters return
 * this, so a row can be built in one chained expression before it is saved.
 */
package net.selvobex.lk.vena.data_base;

import com.example.litepal.crud.LitePalSupport;

/**
 * One cached chat: indexId names the chat, data holds its messages as a JSON array.
 */
public class OnLineMsgBeanWrapper extends LitePalSupport {

    private String indexId;

    private String data;

    public String getIndexId() {
        return indexId;
    }

    public OnLineMsgBeanWrapper setIndexId(String indexId) {
        this.indexId = indexId;
        return this;
    }

    public String getData() {
        return data;
    }

    public OnLineMsgBeanWrapper setData(String data) {
        this.data = data;
        return this;
    }
}
