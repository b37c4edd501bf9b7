/*
 * xUtils entity mapped to the action_detail table. dbId is the generated key, and id ties the row
 * to an action. det_png and det_desc each hold several items joined into one string, with "_"
 * after each item.
 */
package com.example.insai.db.info;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 一个动作的分解图和说明（本地数据库），各项以 "_" 结尾连在一起
 */
@Table(name = "action_detail")
public class ActionDetailDBInfo {

    // 行号
    @Column(name = "dbId", isId = true)
    private int dbId;
    // 动作编号
    @Column(name = "id")
    private int id;
    @Column(name = "det_png")
    private String det_png;
    @Column(name = "det_desc")
    private String det_desc;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDet_png() {
        return det_png;
    }

    public void setDet_png(String det_png) {
        this.det_png = det_png;
    }

    public String getDet_desc() {
        return det_desc;
    }

    public void setDet_desc(String det_desc) {
        this.det_desc = det_desc;
    }
}
