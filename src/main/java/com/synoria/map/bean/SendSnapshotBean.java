package com.synoria.map.bean;

import java.io.Serializable;

public class SendSnapshotBean implements Serializable {
    private int id;
}
