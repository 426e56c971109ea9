package com.peltator.alertapp.apis.data;

/**
 * Gson entry of the backend's nearby-places list.
 */
public class NearbyData {
}
