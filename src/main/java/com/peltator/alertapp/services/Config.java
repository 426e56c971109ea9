package com.peltator.alertapp.services;

public class Config {
    public static final long INTERVAL = 1000 * 8; //in ms
    public static final long FASTEST_INTERVAL = 1000 * 5; //in ms
}
