/*
 * Plain holder that pairs an image path with a distance and an online flag; the id stays private
 * and has no getter.
 */
package com.velrato.yammypremium.models;

public class ActivationFace {
    private int id;
    public String imgPath;
    public int distance;
    public boolean isOnline;

    public ActivationFace(int id, String imgPath, int distance, boolean isOnline) {
        this.id = id;
        this.imgPath = imgPath;
        this.distance = distance;
        this.isOnline = isOnline;
    }
}
