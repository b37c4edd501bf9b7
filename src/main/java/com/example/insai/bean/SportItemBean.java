/*
 * xUtils table mapping for a saved sport set. Each annotated field is a column of sport_item, and
 * the setters fill a row before it is stored. dbId is the key column, while id only carries the
 * server's number.
 */
package com.example.insai.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 运动库中的一套运动，存在本地数据库（ProgrammeActivity）
 */
@Table(name = "sport_item")
public class SportItemBean {

    // 行号，按保存的顺序读出
    @Column(name = "dbId", isId = true)
    private int dbId;
    // 服务器给的编号
    @Column(name = "id")
    private int id;
    @Column(name = "label")
    private String label;
    @Column(name = "img")
    private String img;
    @Column(name = "value")
    private String value;
    // "4" 运动库
    @Column(name = "type")
    private String type;
    @Column(name = "infourl")
    private String infourl;
    @Column(name = "isvideo")
    private int isvideo;
    @Column(name = "headerurl")
    private String headerurl;

    public int getId() {
        return id;
    }

    /**
     * The server id is not the key (dbId is), so the same id can appear in more than one row.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getType() {
        return type;
    }

    /**
     * type is stored as a String column, so compare it with equals, for example against "4".
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getInfourl() {
        return infourl;
    }

    public void setInfourl(String infourl) {
        this.infourl = infourl;
    }

    public int getIsvideo() {
        return isvideo;
    }

    public void setIsvideo(int isvideo) {
        this.isvideo = isvideo;
    }

    public void setHeaderurl(String headerurl) {
        this.headerurl = headerurl;
    }
}
