package com.synoria.map.bean;

import java.io.Serializable;

public class SendMomentBean implements Serializable {
    private int id;
}
