/*
 * Empty base type that Eco implementations use as their request type bound.
 */
package com.quadatec.launcher.sdk.graphics.impl;

public class EcoRequest {

}
