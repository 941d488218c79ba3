/*
 * Stand-in for the ad service's placement settings: no ad service is part of this build.
 */
package com.mivorio.dev736739.app830899.ads;

/**
 * Where an ad is placed.
 */
public enum AdConfig
{
    CONTENT
}
