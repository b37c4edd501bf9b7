/*
 * Plain mutable holder for one user's record, with no logic or validation: each private field has
 * a getter and a setter, and values are stored exactly as given, including nulls. Objects come
 * from a no-argument constructor followed by setters, or from one constructor that takes every
 * field at once. A nested ResultBean type describes the entries of the result list, each with a
 * time string and two ints.
 */
package com.example.insai.userresult;

import java.util.List;

public class UserInfo {

    private int integral;
    private int id;
    private String name;
    private String phone;
    private String sex;
    private String token;
    private String pic;
    private String identifier;
    private String timeout;
    private String registertime;
    private String wxname;
    /**
     * These three flags are ints, not booleans, so their accessors are getIsgzh, getIsphone and
     * getIswx rather than isX forms.
     */
    private int isgzh;
    private int isphone;
    private int iswx;
    private int num;
    private int IsCompanyAdmin;
    private int CompanyAdminCode;
    private String CompanyAdminName;
    private int IsReview;
    /**
     * The list reference from the constructor or setResult is kept as is, so later changes to the
     * caller's list show up here.
     */
    private List<ResultBean> result;

    public int getIntegral() {
        return integral;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getIsReview() {
        return IsReview;
    }

    public void setIsReview(int isReview) {
        // The parameter differs from the field only in case, so the bare assignment reaches the
        // field without needing this.
        IsReview = isReview;
    }

    public int getIsCompanyAdmin() {
        return IsCompanyAdmin;
    }

    /**
     * The parameter has exactly the field's name, so this. is required; without it the parameter
     * would be assigned to itself and the field would stay unchanged.
     */
    public void setIsCompanyAdmin(int IsCompanyAdmin) {
        this.IsCompanyAdmin = IsCompanyAdmin;
    }

    public int getCompanyAdminCode() {
        return CompanyAdminCode;
    }

    public void setCompanyAdminCode(int CompanyAdminCode) {
        this.CompanyAdminCode = CompanyAdminCode;
    }

    public String getCompanyAdminName() {
        return CompanyAdminName;
    }

    public void setCompanyAdminName(String companyAdminName) {
        CompanyAdminName = companyAdminName;
    }

    public List<ResultBean> getResult() {
        return result;
    }

    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    /**
     * Leaves every int field at 0 and every String and the list at null until a setter is called.
     */
    public UserInfo() {
        super();
    }

    /**
     * The last three parameters (integral, num, IsReview) come after result, which is not the
     * field declaration order; callers must follow this parameter order, since several
     * neighbouring ints would still compile if swapped.
     */
    public UserInfo(int id, String name, String phone, String sex, String token,
                    String pic, String identifier, String timeout, String registertime, String wxname, int isgzh,
                    int isphone, int iswx, int IsCompanyAdmin, int CompanyAdminCode, String CompanyAdminName, List<ResultBean> result,int integral,int num,int IsReview) {
        this.id = id;
        this.name = name;
        this.phone = phone;
        this.sex = sex;
        this.token = token;
        this.pic = pic;
        this.identifier = identifier;
        this.timeout = timeout;
        this.registertime = registertime;
        this.wxname = wxname;
        this.isgzh = isgzh;
        this.isphone = isphone;
        this.iswx = iswx;
        this.IsCompanyAdmin = IsCompanyAdmin;
        this.CompanyAdminCode = CompanyAdminCode;
        this.CompanyAdminName = CompanyAdminName;
        this.result = result;
        this.integral=integral;
        this.num=num;
        this.IsReview=IsReview;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getTimeout() {
        return timeout;
    }

    public void setTimeout(String timeout) {
        this.timeout = timeout;
    }

    public String getRegistertime() {
        return registertime;
    }

    public void setRegistertime(String registertime) {
        this.registertime = registertime;
    }

    public String getWxname() {
        return wxname;
    }

    public void setWxname(String wxname) {
        this.wxname = wxname;
    }

    public int getIsgzh() {
        return isgzh;
    }

    public void setIsgzh(int isgzh) {
        this.isgzh = isgzh;
    }

    public int getIsphone() {
        return isphone;
    }

    public void setIsphone(int isphone) {
        this.isphone = isphone;
    }

    public int getIswx() {
        return iswx;
    }

    public void setIswx(int iswx) {
        this.iswx = iswx;
    }

    /**
     * Static nested class, so entries can be built without a UserInfo instance.
     */
    public static class ResultBean {
        /**
         * time : 2017-006-06
         * jf : 520
         * type : 1
         */

        private String time;
        /**
         * Both ints default to 0 when never set.
         */
        private int jf;
        private int type;

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public int getJf() {
            return jf;
        }

        public void setJf(int jf) {
            this.jf = jf;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

}
