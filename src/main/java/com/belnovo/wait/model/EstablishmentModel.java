/*
 * Mutable data holder for one establishment: id, name, photo path, address, coordinates, wait time
 * and distance.
 */
package com.belnovo.wait.model;

import com.parse.ParseGeoPoint;

public class EstablishmentModel {
    public String id;
    public String name;
    public String photo_path;
    public String address;
    public ParseGeoPoint lonLat;
    public int wait_time;
    public Double distance;

    /**
     * A fresh instance holds no nulls: its strings are empty, its numbers are zero and its geo
     * point is a default one.
     */
    public EstablishmentModel() {
        id = "";
        photo_path = "";
        name = "";
        address = "";
        lonLat = new ParseGeoPoint();
        wait_time = 0;
        distance = 0.0;
    }
}
