/*
 * Serializable record of one recommendation: a float rank, title, text, author name and id, photo
 * id and timestamp.
 */
package com.synoria.bean;

import java.io.Serializable;

public class RecommendationBean implements Serializable {
    public float m_fRank;
    public String m_strTitle;
    public String m_strUser;
    public boolean isOnLineReco;
    public long m_lDateTime;
    public String m_strContent;
    public int m_nUserId;
    public int m_nUserPhotoPicId;
}
