package com.zenviria.workshop.dao;

import java.io.Serializable;

/**
 * Entity for LIFE_LIST_BEAN: one memo list (text list or image) of the memo screens.
 */
public class LifeListBean implements Serializable {
    private static final long serialVersionUID = -713379676250231458L;

    private Long id;
    //类型，1-图片
    private int type;
    private String imageUrl;
    private int color;
    private String titleName;
    //唯一标识(时间)
    private String uniqueTime;
    private String todoIdentifier;
    private boolean isImportant;

    public LifeListBean(Long id, int type, String imageUrl, int color, String titleName,
            String uniqueTime, String todoIdentifier, boolean isImportant) {
        this.id = id;
        this.type = type;
        this.imageUrl = imageUrl;
        this.color = color;
        this.titleName = titleName;
        this.uniqueTime = uniqueTime;
        this.todoIdentifier = todoIdentifier;
        this.isImportant = isImportant;
    }

    public LifeListBean() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getColor() {
        return this.color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getTitleName() {
        return this.titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public String getUniqueTime() {
        return this.uniqueTime;
    }

    public void setUniqueTime(String uniqueTime) {
        this.uniqueTime = uniqueTime;
    }

    public String getTodoIdentifier() {
        return this.todoIdentifier;
    }

    public void setTodoIdentifier(String todoIdentifier) {
        this.todoIdentifier = todoIdentifier;
    }

    public boolean getIsImportant() {
        return this.isImportant;
    }

    public void setIsImportant(boolean isImportant) {
        this.isImportant = isImportant;
    }

    public boolean isImportant() {
        return this.isImportant;
    }

    public void setImportant(boolean important) {
        this.isImportant = important;
    }
}
