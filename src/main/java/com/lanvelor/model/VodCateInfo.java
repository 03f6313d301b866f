package com.lanvelor.model;

/**
 * VOD category entry of the application's cache maps.
 */
public class VodCateInfo {
}
