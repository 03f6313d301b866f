package com.lanvelor.model;

/**
 * Filter data entry of the application's cache maps.
 */
public class VodFilterDataResp {
}
