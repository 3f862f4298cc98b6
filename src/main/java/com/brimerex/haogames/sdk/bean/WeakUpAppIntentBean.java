/*
 * Describes an app to launch: title, code, package and activity package, a list of key, value and
 * type parameters, and selectPage. selectPage starts at -1, which is distinct from any zero-based
 * index. The outer toString prints the parameter list through each element's own toString.
 */
package com.brimerex.haogames.sdk.bean;

import java.util.List;

public class WeakUpAppIntentBean {

    public String title;

    public   String code;

    public  String packageName;
    public  String activityRealPackage;
    public List<BindParamsBean> params;

    public int selectPage = -1;

    @Override
    public String toString() {
        return "WeakUpAppIntentBean{" +
                "title='" + title + '\'' +
                ", code='" + code + '\'' +
                ", packageName='" + packageName + '\'' +
                ", activityRealPackage='" + activityRealPackage + '\'' +
                ", params=" + params +
                ", selectPage=" + selectPage +
                '}';
    }

    public static class BindParamsBean {
        public   String paramsKey;
        public  String paramsValue;
        public  String ParameterType;

        /**
         * The parameterType argument is stored in the capitalised ParameterType field.
         */
        public BindParamsBean(String paramsKey, String paramsValue, String parameterType) {
            this.paramsKey = paramsKey;
            this.paramsValue = paramsValue;
            ParameterType = parameterType;
        }

        @Override
        public String toString() {
            return "BindParamsBean{" +
                    "paramsKey='" + paramsKey + '\'' +
                    ", paramsValue='" + paramsValue + '\'' +
                    ", ParameterType='" + ParameterType + '\'' +
                    '}';
        }
    }
}
