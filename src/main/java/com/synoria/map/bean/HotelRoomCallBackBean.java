/*
 * Public fields grouping room results: a rooms array, separate pay-later and pay-now lists, a
 * cancel flag and check-in instructions.
 */
package com.synoria.map.bean;

import com.synoria.bean.POIDetailBookInfoBean;

import java.util.List;

public class HotelRoomCallBackBean {

    public boolean isCancel;
    public POIDetailBookInfoBean[] rooms;
    public List<POIDetailBookInfoBean> payLaterList;
    public String checkInInstructions;
    public List<POIDetailBookInfoBean> payNowList;
    
}
