package com.synoria.chat.bean;

import java.io.Serializable;

public class ExperienceSaveBean implements Serializable {
    private int id;
}
