/*
 * Gson maps one room answer onto these fields, using SerializedName where the JSON key differs
 * from the field name. Besides plain getters, three methods flatten nested parts for display: the
 * long room description, the value adds joined one per line, and the first rate's cancellation
 * policy. Each returns null when its part is missing. The nested classes mirror the JSON nesting,
 * with their list fields named after their JSON keys.
 */
package com.synoria.map.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One room of a hotel as the room availability search answers it (the partner's names: RoomType,
 * BedTypes, RateInfos, RoomImages, ValueAdds).
 */
public class HotelRoomResponseBean implements Serializable {
    private String rateCode;
    @SerializedName("RoomType")
    private RoomType roomType;
    @SerializedName("BedTypes")
    private BedTypes bedTypes;
    @SerializedName("RateInfos")
    private RateInfo rateInfos;
    /**
     * The JSON key roomTypeDescription is stored under the field name discription.
     */
    @SerializedName("roomTypeDescription")
    private String discription;
    private int rateOccupancyPerRoom;
    @SerializedName("ValueAdds")
    private ValueAdds valueAdds;
    /**
     * The JSON key rateDescription is read into descriptStr.
     */
    @SerializedName("rateDescription")
    private String descriptStr;
    private int minGuestAge;
    private String supplierType;
    private String smokingPreferences;
    @SerializedName("RoomImages")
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
        // Reads the nested private field directly, which Java allows inside the outer class.
        // Returns null when there is no room type.
        return roomType == null ? null : roomType.descriptionLong;
    }

    public String getDiscription() {
        return discription;
    }

    public int getRateOccupancyPerRoom() {
        return rateOccupancyPerRoom;
    }

    /** What the room includes for free, one line each ("Free breakfast"). */
    public String getFreeServer() {
        // Returns null for a missing wrapper, a missing list or an empty list, never an empty
        // string.
        if (valueAdds == null || valueAdds.ValueAdd == null || valueAdds.ValueAdd.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (ValueAdd add : valueAdds.ValueAdd) {
            // A newline goes before every item except the first, so adds "A" and "B" give "A\nB".
            sb.append(sb.length() > 0 ? "\n" : "").append(add.description);
        }
        return sb.toString();
    }

    /** The cancellation policy of the room's first rate. */
    public String getCancleStr() {
        if (rateInfos == null || rateInfos.RateInfo == null || rateInfos.RateInfo.isEmpty()) {
            return null;
        }
        // Only the first rate is read; any later rates are ignored.
        return rateInfos.RateInfo.get(0).cancellationPolicy;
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
        /**
         * Has no getter of its own; getDecriptionLong of the outer class reads it.
         */
        private String descriptionLong;

        public String getRoomCode() {
            return roomCode;
        }
    }

    public static class BedTypes implements Serializable {
        /**
         * Named like its JSON key, so Gson finds it without SerializedName.
         */
        public List<BedTypeBean> BedType;
    }

    public static class ValueAdds implements Serializable {
        public List<ValueAdd> ValueAdd;
    }

    public static class ValueAdd implements Serializable {
        public String description;
    }
}
