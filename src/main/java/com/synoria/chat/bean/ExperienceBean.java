/*
 * Serializable result holder with a total count, a code and a list of experience entries. It has
 * only setters, so values go in but are never read back here.
 */
package com.synoria.chat.bean;

import java.io.Serializable;
import java.util.List;

public class ExperienceBean implements Serializable {
    private int totalCount;
    private int code;
    private List<ExperienceInfo> experienceInfos;

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setExperienceInfos(List<ExperienceInfo> experienceInfos) {
        this.experienceInfos = experienceInfos;
    }
}
