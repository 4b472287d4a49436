package com.vc.data.gui;

/**
 * How the participants grid of a call is laid out.
 */
public class GridLayoutParams {
}
