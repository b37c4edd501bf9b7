/*
 * Response envelope for the sport library: a code plus a list of ResultBean sets, each with id,
 * label, image, value, info page, video flag and header image.
 */
package com.example.insai.bean;

import java.util.List;

/**
 * 运动库：各套运动的名称、图片和说明页
 */
public class SportLibraryBean {

    private int Code;
    private DataBean data;

    public int getCode() {
        return Code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * result stays null unless the parsed JSON sets it.
         */
        private List<ResultBean> result;

        public List<ResultBean> getResult() {
            return result;
        }

        /**
         * Same fields as SportItemBean apart from dbId and type.
         */
        public static class ResultBean {
            private int id;
            private String label;
            private String img;
            private String value;
            private String infourl;
            private int isvideo;
            private String headerurl;

            public int getId() {
                return id;
            }

            public String getLabel() {
                return label;
            }

            public String getImg() {
                return img;
            }

            public String getValue() {
                return value;
            }

            public String getInfourl() {
                return infourl;
            }

            public int getIsvideo() {
                return isvideo;
            }

            public String getHeaderurl() {
                return headerurl;
            }
        }
    }
}
