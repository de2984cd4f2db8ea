/*
 * Plain bean for one home-template module: a module code and its data. The data is left as Object
 * because PwrBaseTemplateView.setData accepts either a JSONObject or a JSONArray.
 */
package com.selmelia.android.powersdk.page.bean;

/**
 * 首页模板的一个模块: 模块编码和模块数据(JSON 对象或数组)
 */
public class PwrTemplate {
    private String moduleCode;
    private Object moduleData;

    public String getModuleCode() {
        return moduleCode;
    }

    public void setModuleCode(String moduleCode) {
        this.moduleCode = moduleCode;
    }

    public Object getModuleData() {
        return moduleData;
    }

    public void setModuleData(Object moduleData) {
        this.moduleData = moduleData;
    }
}
