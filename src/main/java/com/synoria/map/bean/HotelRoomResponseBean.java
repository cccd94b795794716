package com.synoria.map.bean;

import java.io.Serializable;
import java.util.List;

public class HotelRoomResponseBean implements Serializable {
    private String rateCode;
    private RoomType roomType;
    private BedTypes bedTypes;
    private RateInfo rateInfos;
    private String decriptionLong;
    private String discription;
    private int rateOccupancyPerRoom;
    private String freeServer;
    private String cancleStr;
    private String descriptStr;
    private int minGuestAge;
    private String supplierType;
    private String smokingPreferences;
    private RoomImages roomImages;

    public String getRateCode() {
        return rateCode;
    }

    public RoomType getRoomType() {
        return roomType;
    }

    public BedTypes getBedTypes() {
        return bedTypes;
    }

    public RateInfo getRateInfos() {
        return rateInfos;
    }

    public String getDecriptionLong() {
        return decriptionLong;
    }

    public String getDiscription() {
        return discription;
    }

    public int getRateOccupancyPerRoom() {
        return rateOccupancyPerRoom;
    }

    public String getFreeServer() {
        return freeServer;
    }

    public String getCancleStr() {
        return cancleStr;
    }

    public String getDescriptStr() {
        return descriptStr;
    }

    public int getMinGuestAge() {
        return minGuestAge;
    }

    public String getSupplierType() {
        return supplierType;
    }

    public String getSmokingPreferences() {
        return smokingPreferences;
    }

    public RoomImages getRoomImages() {
        return roomImages;
    }

    public static class RoomType implements Serializable {
        private String roomCode;

        public String getRoomCode() {
            return roomCode;
        }
    }

    public static class BedTypes implements Serializable {
        public List<BedTypeBean> BedType;
    }
}
