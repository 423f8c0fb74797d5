package com.duapps.ad.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One answer of the own ad server: the ads it gives a placement.
 */
public class AdModel {

    public int sid;
    public List<AdData> ads = new ArrayList<>();
}
