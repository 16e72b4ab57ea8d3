package com.evlaren.activity;

/**  Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * Generated from the manifest; edit the permission there, not here.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="com.evlaren.activity.permission.C2D_MESSAGE";
    }
}
