package com.lanvelor.model;

/**
 * Drama entry of the application's cache maps.
 */
public class DramaInfo {
}
