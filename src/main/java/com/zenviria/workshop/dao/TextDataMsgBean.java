/*
 * A serializable holder for a single text message string, saved, listed and cleared through
 * OrderDaoOperate.
 */
package com.zenviria.workshop.dao;

import java.io.Serializable;

public class TextDataMsgBean implements Serializable {
    /**
     * Fixed, so serialized instances still match this class after compatible changes.
     */
    private static final long serialVersionUID = -713379676250231923L;

    public TextDataMsgBean(String dataMsg) {
        this.dataMsg = dataMsg;
    }

    public TextDataMsgBean() {
    }
    private String dataMsg;

    public String getDataMsg() {
        return dataMsg;
    }

    public void setDataMsg(String dataMsg) {
        this.dataMsg = dataMsg;
    }
}
