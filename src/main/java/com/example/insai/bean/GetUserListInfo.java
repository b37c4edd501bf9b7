/*
 * Club member reply that is also changed in place as UI state after parsing. data holds the
 * clubprofile text and result, a list of department groups, each with its member ListBeans.
 * Besides the parsed fields, groups carry isme, admin and selectDepartment flags. Members carry
 * select, ismove and isAccept. Setters at both levels mutate the same parsed objects, so every
 * holder of a reference sees the change.
 */
package com.example.insai.bean;

import java.util.List;

/**
 * 俱乐部成员：按部门分组（ResultBean），每组若干成员（ListBean）
 */
public class GetUserListInfo {

    private int Code;
    private String Message;
    private DataBean data;

    public int getCode() {
        return Code;
    }

    public String getMessage() {
        return Message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String clubprofile;
        private List<ResultBean> result;

        public String getClubprofile() {
            return clubprofile;
        }

        public List<ResultBean> getResult() {
            return result;
        }

        public static class ResultBean {
            private String department;
            /**
             * setList replaces the reference, so a caller can put a new member list under a group
             * without copying.
             */
            private List<ListBean> list;
            // 以下只在客户端使用："我"、"管理员" 分组和部门全选
            private boolean isme;
            /**
             * Has a setter but no getter, so this class gives no way to read the value back.
             */
            private boolean admin;
            /**
             * Stored separately from the members' select flags. Nothing here links the two, so
             * changing one leaves the other as it was.
             */
            private boolean selectDepartment;

            public String getDepartment() {
                return department;
            }

            public void setDepartment(String department) {
                this.department = department;
            }

            public List<ListBean> getList() {
                return list;
            }

            public void setList(List<ListBean> list) {
                this.list = list;
            }

            public boolean isme() {
                return isme;
            }

            public void setIsme(boolean isme) {
                this.isme = isme;
            }

            public void setAdmin(boolean admin) {
                this.admin = admin;
            }

            public boolean isSelectDepartment() {
                return selectDepartment;
            }

            public void setSelectDepartment(boolean selectDepartment) {
                this.selectDepartment = selectDepartment;
            }

            public static class ListBean {
                private int id;
                private String name;
                private String account;
                private String company;
                private String department;
                // 1 今日已运动
                private int status;
                // 0 待审核，1 已是成员
                private int IsReview;
                private int IsCompanyAdmin;
                // 以下只在客户端使用
                private boolean select;
                private boolean ismove;
                // 0 已接受，1 已拒绝，2 审核中（新成员从 2 开始）
                private int isAccept = 2;

                public int getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }

                public String getAccount() {
                    return account;
                }

                public String getCompany() {
                    return company;
                }

                public String getDepartment() {
                    return department;
                }

                public int getStatus() {
                    return status;
                }

                public int getIsReview() {
                    return IsReview;
                }

                public int getIsCompanyAdmin() {
                    return IsCompanyAdmin;
                }

                public boolean isSelect() {
                    return select;
                }

                /**
                 * 与 isSelect 是同一个选中状态（PersonnelmanagementAdapter 用这个名字）
                 */
                public boolean isIsSelect() {
                    return select;
                }

                /**
                 * Changes the single flag that both isSelect and isIsSelect return.
                 */
                public void setSelect(boolean select) {
                    this.select = select;
                }

                public boolean isIsmove() {
                    return ismove;
                }

                public void setIsmove(boolean ismove) {
                    this.ismove = ismove;
                }

                public int getIsAccept() {
                    return isAccept;
                }

                public void setIsAccept(int isAccept) {
                    this.isAccept = isAccept;
                }
            }
        }
    }
}
