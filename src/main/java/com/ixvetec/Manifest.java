package com.ixvetec;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * Name of the C2D_MESSAGE permission, scoped under this build's package name.
     */
    public static final String C2D_MESSAGE="com.ixvetec.build_2274.permission.C2D_MESSAGE";
  }
}
